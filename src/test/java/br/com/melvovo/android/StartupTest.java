/*
 * Starts the application with its API at a loopback port where nothing listens, so every start-up
 * call fails to connect. It checks that onCreate still creates the default notification channel,
 * and that code validations and categories fall back to the built-in ones.
 */
package br.com.melvovo.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.Package;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;

import static br.com.melvovo.android.service.TestDevice.waitUntil;
import static org.junit.Assert.assertEquals;

/**
 * The Application's start-up with the API at a loopback port where nothing listens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartupTest.Offline.class)
public class StartupTest {
    public static class Offline extends TestApplication {
        @Override
        protected String apiBaseUrl() {
            // Port 0 lets the system pick a free port. The socket closes on leaving the try block,
            // so nothing is listening there when the app connects.
            try (ServerSocket socket = new ServerSocket(0)) {
                return "http://127.0.0.1:" + socket.getLocalPort() + "/api/v3/";
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void startUpMakesTheDefaultChannelAndFallsBackToBuiltInDataWhenTheCallsFail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The channel is read right after start-up with no wait, so onCreate itself must create
        // it.
        NotificationChannel channel = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotificationChannel("default");
        assertEquals("Movimentações de Pacotes", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // This waits because the failed calls and their fallbacks finish after onCreate returns.
        waitUntil(() -> Package.getCodeValidationList() != null && Hawk.contains("CATEGORIES_VERSION_PREF"));
        assertEquals(Package.DEFAULT_CODE_VALIDATION, Package.getCodeValidationList());
        assertEquals(4, (int) Hawk.get("CATEGORIES_VERSION_PREF"));
        // Comparing the key sets requires the fallback to hold exactly the built-in categories, no
        // more and no fewer.
        assertEquals(Category.DEFAULT_CATEGORIES.keySet(), Category.getCategories().keySet());
    }
}
