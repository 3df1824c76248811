/*
 * Keeps remote settings in a static map that load fills from JSON saved in SharedPreferences and
 * update merges new values into. load must run before get, update or pushSettings, since values
 * starts null and all three dereference it. load adds defaults for missing keys, and both load and
 * update send a subset of settings to Crashlytics custom keys through pushSettings.
 */
package app.remoteconfig;

import android.content.SharedPreferences;

import app.network.ApiClient;
import app.util.AppLog;
import app.util.GatedValue;
import app.util.PreferencesHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class RemoteConfig {
    static final String SUBSCRIPTIONS_KEY = "subscriptions";
    private static final String TIMEOUT_APPOPENAD_KEY = "timeout_app_open_ad";
    private static final String APPOPENAD_ENABLED_KEY = "habilitar_app_open_ad";
    /**
     * Null until load runs.
     */
    public static HashMap values = null;

    /**
     * With Object values, Gson returns JSON numbers as Double, which is why the timeout needs
     * converting.
     */
    public static final Type mapType = TypeToken.getParameterized(HashMap.class, String.class, Object.class).getType();
    private static final String MOTD_KEY = "motd";
    private static final String INTERSTICIAL_ENABLED_KEY = "habilitar_intersticial";

    private static final String PREFERENCES_KEY = "RemoteConfig";

    public static HashMap subscriptionsDefaults;

    // The stored timeout may come back as a Double after JSON parsing
    public static int toTimeoutMillis(Object obj) {
        if (obj instanceof Double) {
            return ((Double)obj).intValue();
        }

        try {
            return (Integer)obj;
        } catch (ClassCastException e) {
            AppLog.logInfo("RemoteConfig", "timeoutOpenAppAdConverter.ClassCastException=" + obj.getClass());
            return 5000;
        }
    }

    public static boolean isInterstitialEnabled() {
        // A stored value that is not a Boolean makes this cast throw ClassCastException.
        return (Boolean)get(INTERSTICIAL_ENABLED_KEY, true);
    }

    public static boolean isAppOpenAdEnabled() {
        return (Boolean)get(APPOPENAD_ENABLED_KEY, true);
    }

    public static void logSubscriptions() {
        AppLog.logDebug("RemoteConfig", getSubscriptions().toString());
    }

    public static String getMotd() {
        return (String)get(MOTD_KEY, "");
    }

    public static void update(HashMap newValues) {
        if (newValues == null) {
            return;
        }

        // Incoming keys overwrite existing ones; keys not in newValues keep their current values.
        values.putAll(newValues);

        final SharedPreferences prefs = PreferencesHolder.getPreferences();
        // Saves only the incoming map as JSON, not the merged values.
        prefs
                .edit()
                .putString(PREFERENCES_KEY, ApiClient.gson.toJson(newValues))
                .apply();

        pushSettings();

        GatedValue.runUnlessEnabled(() -> logSubscriptions());
    }

    public static void pushSettings() {
        FirebaseCrashlytics.getInstance()
                .setCustomKeys(
                            new CustomKeysAndValues.Builder()
                            .putBoolean(INTERSTICIAL_ENABLED_KEY, (Boolean)get(INTERSTICIAL_ENABLED_KEY, true))
                            .putString(MOTD_KEY, (String)get(MOTD_KEY, ""))
                            .putBoolean(APPOPENAD_ENABLED_KEY, (Boolean)get(APPOPENAD_ENABLED_KEY, true))
                            .putInt(TIMEOUT_APPOPENAD_KEY, (Integer)get(TIMEOUT_APPOPENAD_KEY, 5000))
                        .build()
                );
    }

    public static void load(HashMap subscriptions) {
        final SharedPreferences prefs = PreferencesHolder.getPreferences();
        // With no saved string, getString gives null, Gson returns null for it, and the check
        // below starts an empty map.
        values = (HashMap) ApiClient.gson.fromJson(prefs.getString(PREFERENCES_KEY, null), mapType);
        subscriptionsDefaults = subscriptions;

        if (values == null) {
            values = new HashMap();
        }

        // Each missing key gets its default: interstitial and app-open ad on, an empty message, a
        // 5000 ms timeout and the given subscriptions.
        if (!values.containsKey(INTERSTICIAL_ENABLED_KEY)) {
            values.put(INTERSTICIAL_ENABLED_KEY, true);
        }

        if (!values.containsKey(MOTD_KEY)) {
            values.put(MOTD_KEY, "");
        }

        if (!values.containsKey(APPOPENAD_ENABLED_KEY)) {
            values.put(APPOPENAD_ENABLED_KEY, true);
        }

        if (!values.containsKey(TIMEOUT_APPOPENAD_KEY)) {
            values.put(TIMEOUT_APPOPENAD_KEY, 5000);
        }

        if (!values.containsKey(SUBSCRIPTIONS_KEY)) {
            values.put(SUBSCRIPTIONS_KEY, subscriptionsDefaults);
        }

        pushSettings();

    }

    public static Object getSubscriptions() {
        return get(SUBSCRIPTIONS_KEY, subscriptionsDefaults);
    }

    public static int getTimeoutAppOpenAd() {
        return (Integer)get(TIMEOUT_APPOPENAD_KEY, 5000);
    }

    public static Object get(String key, Object defaultValue) {
        // A missing key or a stored null falls back to defaultValue.
        final Object value = values.get(key);
        if (value != null) {
            defaultValue = value;
        }

        // The timeout key always goes through toTimeoutMillis, so a stored 3000.0 comes back as
        // the int 3000.
        if (key.equals(TIMEOUT_APPOPENAD_KEY)) {
            return toTimeoutMillis(defaultValue);
        }

        return defaultValue;
    }

}
