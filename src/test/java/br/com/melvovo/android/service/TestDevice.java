package br.com.melvovo.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import apistub.ApiServer;

import app.network.ApiClient;

import br.com.melvovo.android.model.User;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the push and preferences tests share: the API server stand-in with a new user stored as
 * logged in, an online device with WorkManager, and waiting on the main looper while the app's
 * threads work.
 */
public final class TestDevice {
    /** A device with Google Play Services, which push delivery needs; Robolectric has none. */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class PlayServicesInstalled {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    private static ApiServer server;
    private static int users;

    public final Context context = RuntimeEnvironment.getApplication();
    public final String username;
    public final String auth;

    public TestDevice() throws IOException {
        if (server == null) server = ApiServer.start(0);
        System.setProperty("api.base.url", server.baseUrl());
        // The app may have made ApiClient before this test set the property.
        ApiClient.retrofitBuilder.baseUrl(server.baseUrl());

        // WorkManager runs a network-bound request only on a connected, validated network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // Robolectric creates no content providers, so the manifest's InitializationProvider does
        // not start WorkManager: each test's application gets the WorkManager it would make, with
        // the default executors (the token worker must not block the main thread). Robolectric
        // leaves the application's process name unset once the manifest has meta-data, and
        // WorkManager then runs nothing in what it takes for a secondary process.
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(context.getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));

        username = "push" + ++users;
        auth = ApiClient.basicAuthHeader(username, "segredo1");
        request("POST", "usuario/criar/", "{\"username\": \"" + username + "\", \"email\": \"" + username
                + "@example.com\", \"password\": \"segredo1\", \"password_confirm\": \"segredo1\"}");
        User.setUser(new User(username, auth));
    }

    public static ApiServer server() {
        return server;
    }

    /** The stand-in's answer to this test's user, as a client of its own. */
    public String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", auth);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String((connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** This device's push token registered on the server and stored on the User, as the token worker leaves it. */
    public void registerToken(String token) throws IOException {
        request("POST", "usuario/token/criar/", "{\"tipo\": \"android\", \"token\": \"" + token + "\", \"habilitado\": true}");
        User.setCloudConfig(User.newCloudInstance(token, username));
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
