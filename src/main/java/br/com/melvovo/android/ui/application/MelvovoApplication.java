/*
 * Sets up the app process at startup. onCreate registers activity transition hooks and deletes a
 * cached file once. It then starts preferences, the subscription facade, remote config defaults,
 * modules, Picasso and ads. Next it fires three asynchronous requests. Remote config, categories
 * and code validation regexes are replaced when a body arrives. Categories and regexes fall back
 * to defaults on failure. A notification channel is created on Android 8.0 and later.
 * getEnabledBuildConfigs reports which debug flags are switched on and schedules a crash when any
 * are on while on the prod track.
 */
package br.com.melvovo.android.ui.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.com.melvovo.android.model.Category;
import br.com.melvovo.android.model.Package;
import br.com.melvovo.android.model.util.SubscriptionTriggers;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import com.google.gson.JsonObject;

import com.squareup.picasso.Picasso;

import consent.ConsentHelper;

import modules.ModuleDefinition;
import modules.ModuleLoader;

import app.network.ApiClient;
import app.network.ResponseCallback;

import app.remoteconfig.RemoteConfig;

import subscription.SubscriptionFacade;

import app.util.AppLog;
import app.util.PreferencesHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MelvovoApplication extends Application {

    /**
     * Returns null instead of an empty list when no flag is on, so callers must check for null.
     */
    public static List getEnabledBuildConfigs(Context context) {

        // The double-brace map is an anonymous HashMap subclass, wrapped read-only. Every entry is
        // FALSE as listed, so the loop adds nothing and the method returns null at the size check.
        Map<String, Boolean> buildConfigs = Collections.unmodifiableMap(new HashMap<String, Boolean>() {{
            this.put("ADS_ADAPTIVE_FORCE_DISABLED", Boolean.FALSE);
            this.put("ADS_OPEN_APP_FORCE_DISABLED", Boolean.FALSE);
            this.put("ADS_INSPECTOR_ENABLED", Boolean.FALSE);
            this.put("USER_PREMIUM_ALWAYS_TRUE_ENABLED", Boolean.FALSE);
            this.put("USER_PREMIUM_ALWAYS_FALSE_ENABLED", Boolean.FALSE);
            this.put("USER_SUBSCRIPTION_USE_MOCK_ENABLED", Boolean.FALSE);
            this.put("USER_HAS_NO_ADS_ALWAYS_FALSE_ENABLED", Boolean.FALSE);
            this.put("SUBSCRIPTION_REMOTE_CONFIG_ALWAYS_DEFAULT_ENABLED", Boolean.FALSE);
            this.put("QONVERSION_SANDBOX_ENABLED", Boolean.FALSE);
            this.put("OTHER_MENU_TEST_ENABLED", Boolean.FALSE);
        }});

        List<String> enabledBuildConfigs = new ArrayList<>();

        for (Map.Entry<String, Boolean> entry : buildConfigs.entrySet()) {
            String key = entry.getKey();
            Boolean isActive = entry.getValue();
            if (!isActive) {
                continue;
            }
            enabledBuildConfigs.add(key);
        }

        if (enabledBuildConfigs.size() == 0) {
            return null;
        }

        String message = "BuildConfig: " + String.join(",", enabledBuildConfigs);

        AppLog.logWithLevel("MelvovoApplication", message, Log.WARN);

        // The exception is thrown later from the posted runnable, not from this method, so the
        // list is still returned. The crash comes about a second later on the calling thread's
        // looper, which must exist for new Handler() to work.
        if (isProdBuildTrack()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("Must disable all BuildConfigs to run app on build track: PROD");
                }
            }, 1000);
        }

        return enabledBuildConfigs;
    }

    /**
     * It compares two equal literals, so it returns true as written.
     */
    public static boolean isProdBuildTrack() {
        return "PROD".equals("PROD");
    }

    public static void initAdServices(Context context) {

        // Ad requests from these device ids are served as test ads.
        List<String> deviceIds = Arrays.asList(
                "EA875AA976E7AF6A09D583DF03D83B24",
                "E8F29835A26DF0419DD1EDA895FF505E",
                "4CF0400E4634B1D81AC2D61B50A559BC",
                "9313954E397E07958A1C3FE8D9345F0A"
        );

        RequestConfiguration configuration = new RequestConfiguration.Builder()
                .setTestDeviceIds(deviceIds)
                .build();

        // The request configuration is set before initialize so the first ad requests already
        // carry it.
        MobileAds.setRequestConfiguration(configuration);
        MobileAds.initialize(context);

        ConsentHelper.init(context);
    }

    public final void registerActivityCallbacks() {
        // Below API 29 no lifecycle callbacks are registered, so those versions get neither the
        // logging nor the fade transitions.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            // Matching is by case-sensitive substring of the local class name. Any activity whose
            // name contains one of these pieces qualifies, such as an ads, billing or qonversion
            // screen.
            public final boolean shouldSkipTransition(Activity activity) {

                String className = activity.getLocalClassName();

                if (className.contains("AdActivity")) {
                    return true;
                }

                if (className.contains("ProxyBillingActivity")) {
                    return true;
                }

                if (className.contains("qonversion")) {
                    return true;
                }

                return false;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                AppLog.logInfo("ActivityLifecycleCallbacks", "onActivityCreated=" + activity.getLocalClassName());

                // Replaces the pending enter transition with a fade for the matched activities.
                if (shouldSkipTransition(activity)) {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                AppLog.logInfo("ActivityLifecycleCallbacks", "onActivityStopped=" + activity.getLocalClassName());

                // The fade is applied again on pause so leaving the matched activity also fades.
                if (shouldSkipTransition(activity)) {
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Context context = getApplicationContext();

        registerActivityCallbacks();

        // A one-time cleanup guarded by the "fixed" key in its own preferences file. The key is
        // written even if the file did not exist and delete returned false. Any exception is
        // swallowed so startup continues. If the exception comes before apply, the cleanup is
        // tried again on the next launch.
        try {
            SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            if (!prefs.contains("fixed")) {
                File file = new File(getFilesDir(), "ZoomTables.data");
                file.delete();
                prefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception ignored) {
        }

        PreferencesHolder.init(context);

        SubscriptionFacade.init(getApplicationContext());
        // The default config is built from the facade's entitlement map, so
        // SubscriptionFacade.init has to run first.
        RemoteConfig.load(SubscriptionFacade.getEntitlementMap());

        ModuleLoader
                .from(this)
                .modules(new ModuleDefinition())
                .start();

        Picasso.setSingletonInstance(new Picasso.Builder(context).build());

        initAdServices(context);

        // The three requests run concurrently, so their callbacks can arrive in any order.
        ApiClient.getPublicApi().getRemoteConfig().enqueue(new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(String errorBody, int code, String message, Throwable throwable) {
                AppLog.logDebug("MelvovoApplication", "onCreate.remoteConfig.onFailure.code=" + code);

                if (errorBody != null) {
                    AppLog.logDebug("MelvovoApplication", "onCreate.remoteConfig.onFailure.errorBody=" + errorBody);
                }

                if (message != null) {
                    AppLog.logDebug("MelvovoApplication", "onCreate.remoteConfig.onFailure.message=" + message);
                }

                if (throwable != null) {
                    AppLog.logDebug("MelvovoApplication", "onCreate.remoteConfig.onFailure.message=" +
                            throwable.getMessage());

                    FirebaseCrashlytics.getInstance().recordException(throwable);
                }
            }

            @Override
            public void onHasBody(JsonObject body, int code, String message) {
                HashMap hashMap = (HashMap) ApiClient.gson.fromJson(body, RemoteConfig.mapType);

                RemoteConfig.update(hashMap);
                // The provider is reattached after update so it reads the refreshed subscription
                // settings.
                SubscriptionFacade.attachProvider(RemoteConfig.getSubscriptions());
            }
        });

        ApiClient.getPublicApi().getCategories().enqueue(new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(String errorBody, int code, String message, Throwable throwable) {
                // Without a response, the built-in categories are used and tagged as the latest
                // version.
                Category.setCategories(Category.DEFAULT_CATEGORIES, Category.VERSION_LATEST);
            }

            @Override
            public void onHasBody(JsonObject body, int code, String message) {

                // Gson's get returns null for a missing "versao" member, so a body without it
                // throws NullPointerException here. The whole body, version member included, is
                // then parsed as the category map.
                int version = body.get("versao").getAsInt();

                Category.setCategories(ApiClient.gson.fromJson(body, Category.TYPE_MAP_CATEGORY), version);
            }
        });

        ApiClient.getPublicApi().getCodeValidation().enqueue(new ResponseCallback<JsonObject>() {
            @Override
            public void onFailure(String errorBody, int code, String message, Throwable throwable) {
                Package.setCodeValidationList(Package.DEFAULT_CODE_VALIDATION);
            }

            @Override
            public void onHasBody(JsonObject body, int code, String message) {
                // Only the "regex" member of the body is parsed into the validation list.
                Package.setCodeValidationList(ApiClient.gson.fromJson(body.get("regex"),
                        Package.TYPE_LIST_CODE_VALIDATION));
            }
        });

        // On Android 8.0 (API level 26) and higher, an app cannot show notifications
        // unless it creates at least one notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null) {

                // Notifications for this channel must be posted with this same id. Creating a
                // channel whose id already exists adds no duplicate on later launches.
                String channelId = "default";
                String channelName = "Movimentações de Pacotes";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

                mChannel.setDescription("Seja notificado de cada movimentação dos seus pacotes.");

                // Register the channel
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // This runs only when isProdBuildTrack returns false, which is when the application
        // context is put into the triggers bag.
        if (!isProdBuildTrack()) {
            SubscriptionTriggers.contextBag.setValue(getApplicationContext());
        }
    }
}
