package br.com.melvovo.android;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import ads.AppOpenAdManager;

import apistub.ApiServer;

import app.network.ApiClient;

import br.com.melvovo.android.ui.application.MelvovoApplication;

import com.qonversion.android.sdk.Qonversion;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of each test's start: what a new process and the device would give the app.
 * Robolectric starts a new Application for every test in one JVM, so what a process holds once
 * (Picasso's and the snackbar queue's singletons, the app-open ad's state, the Qonversion
 * stand-in's purchases) is let go first; the device is online; the API is the stand-in server,
 * one per JVM; and WorkManager is made as the manifest's InitializationProvider would (Robolectric
 * creates no content providers).
 */
public class TestApplication extends MelvovoApplication {
    private static ApiServer server;

    public static ApiServer server() {
        if (server == null) server = ApiServer.start(0);
        return server;
    }

    /** Where the app's API calls go; a test's own application may point elsewhere. */
    protected String apiBaseUrl() {
        return server().baseUrl();
    }

    @Override
    public void onCreate() {
        clear("com.squareup.picasso.Picasso", "singleton");
        // The snackbar queue is package-private; a snackbar left current by the previous test would
        // hold back every new one.
        clear("com.google.android.material.snackbar.SnackbarManager", "snackbarManager");
        AppOpenAdManager.finished = false;
        AppOpenAdManager.loading = false;
        Qonversion.resetForTest();

        System.setProperty("api.base.url", apiBaseUrl());
        // ApiClient reads the setting once per class loader, and an earlier test may have made it.
        ApiClient.retrofitBuilder.baseUrl(apiBaseUrl());

        // An online device: WorkManager runs a network-bound request only on a connected, validated
        // network, and reads that state once it starts tracking.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        // Robolectric leaves the process name unset once the manifest has meta-data, and WorkManager
        // then runs nothing in what it takes for a secondary process. The default executors keep
        // workers off the main thread.
        Configuration configuration = new Configuration.Builder().setDefaultProcessName(getPackageName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        super.onCreate();
    }

    private static void clear(String type, String staticField) {
        try {
            Field field = Class.forName(type).getDeclaredField(staticField);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
