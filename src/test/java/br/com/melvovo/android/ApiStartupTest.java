/*
 * Checks what the application's start-up loads from the API server that TestApplication runs. With
 * the right base URL, the served category version, code-validation patterns and remote config all
 * end up in local storage. With a path that answers with errors, the built-in values stay. Each
 * test polls with waitUntil, because the loading finishes after onCreate has returned.
 */
package br.com.melvovo.android;

import app.remoteconfig.RemoteConfig;
import app.util.PreferencesHolder;

import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.Package;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Application's start-up pointed at the API server stand-in by the api.base.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiStartupTest {
    /**
     * Adding a path segment to the base URL sends every start-up call to a route that answers with
     * an error instead of data.
     */
    public static class WrongPath extends TestApplication {
        @Override
        protected String apiBaseUrl() {
            return super.apiBaseUrl() + "nada/";
        }
    }

    @Test
    public void startUpLoadsRemoteConfigCategoriesAndCodeValidationsFromTheServer() throws Exception {
        // All three conditions must hold before any assertion, since each load may finish at its
        // own time.
        waitUntil(() -> Hawk.contains("CATEGORIES_VERSION_PREF") && Package.getCodeValidationList() != null
                && PreferencesHolder.getPreferences().contains("RemoteConfig"));
        assertEquals(7, (int) Hawk.get("CATEGORIES_VERSION_PREF"));
        assertTrue(Category.getCategories().size() > 0);
        assertEquals(Arrays.asList("^[A-Za-z]{2}[0-9]{9}[A-Za-z]{2}$", "^LP[0-9]{14}$", "^JD[0-9]{18}$"),
                Package.getCodeValidationList());
        assertTrue(PreferencesHolder.getPreferences().getString("RemoteConfig", "").contains("\"subscriptions\""));
        // The served remote config must also be readable through RemoteConfig, not only stored as
        // text.
        assertEquals(5000, RemoteConfig.getTimeoutAppOpenAd());
    }

    @Test
    @Config(application = WrongPath.class)
    public void anErrorAnswerLeavesTheBuiltInCategoriesAndValidations() throws Exception {
        waitUntil(() -> Hawk.contains("CATEGORIES_VERSION_PREF") && Package.getCodeValidationList() != null);
        // 4 is the built-in category version, the same one StartupTest sees when every call fails
        // to connect.
        assertEquals(4, (int) Hawk.get("CATEGORIES_VERSION_PREF"));
        assertEquals(Package.DEFAULT_CODE_VALIDATION, Package.getCodeValidationList());
        assertTrue(!PreferencesHolder.getPreferences().contains("RemoteConfig"));
    }
}
