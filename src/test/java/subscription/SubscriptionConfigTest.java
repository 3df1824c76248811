/*
 * Checks two parts of the subscription logic under Robolectric: the stored counter behind the
 * package-add paywall trigger, and how a remote-config map replaces the default entitlement ids
 * and offering. attachProvider changes these settings for the whole process, so backToDefaults
 * restores the defaults after every test.
 */
package subscription;

import app.network.ApiClient;
import app.remoteconfig.RemoteConfig;
import app.util.PreferencesHolder;

import br.com.melvovo.android.model.util.SubscriptionTriggers;
import br.com.melvovo.android.ui.activity.SubscribeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/**
 * The package-add trigger's counter, and the subscription settings that the remote config brings.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionConfigTest {
    @After
    public void backToDefaults() {
        // Passing null restores the default settings, which the second test's opening asserts rely
        // on.
        SubscriptionFacade.attachProvider(null);
    }

    @Test
    public void triggerFiresOnTheSecondPackageThenEveryThirdAsTheCounterCycles() {
        StringBuilder fired = new StringBuilder();
        List<Integer> stored = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // The trigger is read before the increment, so each mark reflects the counter left by
            // the round before.
            fired.append(SubscriptionTriggers.shouldTriggerUserPackageQuantity() ? 'x' : '.');
            SubscriptionTriggers.incrementUserPackageQuantity();
            // A missing key would read as -1 here.
            stored.add(PreferencesHolder.getPreferences().getInt("USER_PACKAGE_QUANTITY", -1));
        }
        // It fires when the counter stands at 1, 4 and 7; after 7 the next increment stores 5
        // instead of 8, so 5, 6, 7 repeat and it fires at every later 7, once in three.
        assertEquals(".x..x..x..x", fired.toString());
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 5, 6, 7, 5), stored);
        SubscriptionTriggers.resetAll();
        // After resetAll the first check is false again, as it is before any package has been
        // counted.
        assertFalse(SubscriptionTriggers.shouldTriggerUserPackageQuantity());
    }

    @Test
    public void remoteSettingsReplaceTheDefaultsAndOnesWithoutThisVersionFallBack() {
        assertEquals(List.of("ads-remove", "dev_remove_ads"), SubscriptionFacade.getEntitlementIds());
        // By default there is no offering to resolve.
        assertNull(SubscriptionFacade.provider.resolveOffering());

        // The map is parsed with the same Gson instance and map type that the remote config uses;
        // its "v2" block supplies the entitlement ids and the offering.
        SubscriptionFacade.attachProvider(ApiClient.gson.fromJson("{\"qonversion\": {\"v2\": {\"feature_flag\": false,"
                + " \"entitlement\": [\"premium\"], \"offering\": \"oferta-tempo\"}}}", RemoteConfig.mapType));
        assertEquals(List.of("premium"), SubscriptionFacade.getEntitlementIds());
        assertEquals("oferta-tempo", SubscriptionFacade.provider.resolveOffering());
        List<Object> answer = new ArrayList<>();
        SubscriptionFacade.checkEntitlementsWithCallback(answer::add);
        // The callback runs once with an empty list, meaning none of the configured entitlements
        // has been granted.
        assertEquals(List.of(List.of()), answer);
        SubscribeActivity paywall = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        // With this offering the paywall finds no plans, shows the no-plans child and disables the
        // subscribe button.
        assertEquals(SubscribeActivity.CHILD_NO_PLANS, paywall.binding.planFlipper.getDisplayedChild());
        assertFalse(paywall.binding.buttonSubscribe.isEnabled());

        SubscriptionFacade.attachProvider(ApiClient.gson.fromJson("{\"qonversion\": {\"v3\": {\"feature_flag\": false}}}",
                RemoteConfig.mapType));
        // A config that has only a "v3" block is ignored: the default ids come back, and
        // isDisabled stays false even though that block's feature_flag is false.
        assertEquals(List.of("ads-remove", "dev_remove_ads"), SubscriptionFacade.getEntitlementIds());
        assertFalse(SubscriptionFacade.provider.isDisabled());
    }
}
