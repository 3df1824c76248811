/*
 * Keeps the signed-in user as one object in Hawk under PREF_USER, with a boolean under
 * PREF_HAS_USER recording whether one is stored. Static methods load that object, read or change
 * one field, and save it again, while the instance methods judge premium and no-ads access. Cloud
 * notification state sits in a nested CloudConfig and entitlements in a map keyed by entitlement
 * id. With no stored user, the static readers return null or false and the static setters do
 * nothing.
 */
package br.com.melvovo.android.model;

import java.util.HashMap;
import java.util.List;

import androidx.core.util.Pair;

import com.orhanobut.hawk.Hawk;

import subscription.SubscriptionFacade;
import subscription.SubscriptionFacade.Entitlement;

import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

/**
 * The user lives in Hawk as one object. Each static setter reads the stored copy,
 * changes one field and writes the whole object back with setUser, so a change made without
 * setUser is lost.
 */
public class User {

    /**
     * Written by every setUser call so hasUser can answer without loading the user object.
     */
    private static final String PREF_HAS_USER = "HAS_USER_PREF";

    private static final String PREF_USER = "USER_PREF";

    @SerializedName("email")
    private String email;

    @SerializedName("id")
    private String id;

    @SerializedName("premium")
    private boolean isPremium;

    @SerializedName("username")
    private String username;

    private CloudConfig cloudConfig;

    private String basicAuth;

    /**
     * Null until addEntitlement or removeEntitlement first creates it; keys are entitlement ids.
     */
    private HashMap<String, Entitlement> entitlements;

    private User() {
    }

    public static void addEntitlement(Entitlement entitlement) {
        User user = getUser();
        if (user == null) {
            return;
        }

        if (user.entitlements == null) {
            user.entitlements = new HashMap<>();
        }
        // An entitlement whose id is already stored replaces the earlier one.
        user.entitlements.put(entitlement.getEntitlementId(), entitlement);
        setUser(user);
    }

    /**
     * Example: a stored config with isEnabled true gives {"habilitado":true}; the result is null
     * when there is no user or no config.
     */
    public static JsonObject getCloudAsPayload() {
        CloudConfig cloudConfig = getCloudConfig();
        if (cloudConfig == null) {
            return null;
        }

        JsonObject payload = new JsonObject();
        payload.addProperty("habilitado", cloudConfig.isEnabled);

        return payload;
    }

    private static CloudConfig getCloudConfig() {
        User user = getUser();
        if (user == null) {
            return null;
        }

        if (!user.innerHasCloudConfig()) {
            return null;
        }

        return user.cloudConfig;
    }

    /**
     * Returns a raw Pair of (type, registrationToken); the token inside may be null even when the
     * pair is not.
     */
    public static Pair getCloudTypeAndToken() {
        CloudConfig cloudConfig = getCloudConfig();
        if (cloudConfig == null) {
            return null;
        }

        String type = cloudConfig.type;
        String token = cloudConfig.registrationToken;

        return Pair.create(type, token);
    }

    private static HashMap<String, Entitlement> getEntitlements() {
        User user = getUser();
        if (user == null) {
            return null;
        }

        return user.entitlements;
    }

    public static User getUser() {
        User user = (User) Hawk.get(PREF_USER, null);
        // When Hawk holds nothing, setUser(null) stores null again and sets PREF_HAS_USER to
        // false, so hasUser agrees with this null result.
        if (user == null) {
            setUser(user);
        }

        return user;
    }

    public static boolean hasCloudConfig() {
        User user = getUser();
        if (user == null) {
            return false;
        }

        return user.innerHasCloudConfig();
    }

    private static boolean hasEntitlementNoAds() {
        HashMap<String, Entitlement> aux = getEntitlements();
        if (aux == null) {
            return false;
        }

        // True as soon as any id from SubscriptionFacade's list is a key in the stored map.
        for (String aux2 : (List<String>) SubscriptionFacade.getEntitlementIds()) {
            if (aux.containsKey(aux2)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasUser() {
        return Hawk.get(PREF_HAS_USER, Boolean.FALSE);
    }

    public static boolean isCloudNotificationsEnabled() {
        CloudConfig cloudConfig = getCloudConfig();
        if (cloudConfig == null) {
            return false;
        }

        return cloudConfig.isEnabled;
    }

    public static boolean isCloudRegistered() {
        CloudConfig cloudConfig = getCloudConfig();
        if (cloudConfig == null) {
            return false;
        }

        // Registration means only that a token is stored; the enabled flag is not checked.
        return cloudConfig.registrationToken != null;
    }

    public static CloudConfig newCloudInstance(String registrationToken, String username) {
        return new CloudConfig(registrationToken, username);
    }

    public static void removeEntitlement(Entitlement entitlement) {
        User user = getUser();
        if (user == null) {
            return;
        }

        if (user.entitlements == null) {
            user.entitlements = new HashMap<>();
        }
        // The map is created first so the removal always has a target, and the user is saved even
        // when the id was absent.
        user.entitlements.remove(entitlement.getEntitlementId());
        setUser(user);
    }

    public static void setBasicAuth(String basicAuth) {
        User user = getUser();
        if (user == null) {
            return;
        }

        user.basicAuth = basicAuth;
        setUser(user);
    }

    public static void setCloudConfig(CloudConfig value) {
        User user = getUser();
        if (user == null) {
            return;
        }

        user.cloudConfig = value;
        setUser(user);
    }

    public static void setCloudNotificationsEnabled(boolean value) {
        CloudConfig cloudConfig = getCloudConfig();
        if (cloudConfig == null) {
            return;
        }

        // getCloudConfig returned non-null, so a user was stored and the getUser below is not
        // null-checked; the changed config is attached to that user before saving.
        cloudConfig.isEnabled = value;

        User user = getUser();
        user.cloudConfig = cloudConfig;

        setUser(user);
    }

    public static void setPremium(boolean premium) {
        User user = getUser();
        if (user == null) {
            return;
        }

        user.isPremium = premium;
        setUser(user);
    }

    public static void setUser(User user) {
        Hawk.put(PREF_USER, user);
        // A null user stores the flag as false, so this call is also how the user is cleared.
        Hawk.put(PREF_HAS_USER, user != null);
    }

    /**
     * Premium comes from this instance, but entitlements come from the stored user through
     * getEntitlements, so an unsaved User is checked against the saved entitlements.
     */
    public boolean hasNoAds() {
        if (innerIsPremium()) {
            return true;
        }

        if (hasEntitlementNoAds()) {
            return true;
        }

        return false;
    }

    public boolean hasPremium() {
        if (innerIsPremium()) {
            return true;
        }

        return false;
    }

    /**
     * Sets only username and basicAuth; premium starts false and cloud config and entitlements
     * start null.
     */
    public User(String username, String basicAuth) {
        this.username = username;
        this.basicAuth = basicAuth;
    }

    private boolean innerHasCloudConfig() {
        return cloudConfig != null;
    }

    private boolean innerIsPremium() {
        return isPremium;
    }

    public String getBasicAuth() {
        return basicAuth;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

}
