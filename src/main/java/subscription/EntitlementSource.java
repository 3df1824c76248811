package subscription;

import app.util.AppLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A subscription backend's settings. getConfig gives the defaults nested under the provider key and
 * the version key; config holds the settings at that level, first from the defaults, then from the
 * remote config through applyConfig.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class EntitlementSource {
    public final String providerKey;
    public final String versionKey;
    public Map config;

    public EntitlementSource(String providerKey, String versionKey) {
        this.providerKey = providerKey;
        this.versionKey = versionKey;
        this.config = select(getConfig());
    }

    public abstract HashMap getConfig();

    public abstract List getEntitlements();

    public abstract List getActiveEntitlements();

    public abstract String getOffering();

    public abstract boolean isFeatureFlagOff();

    public List resolveEntitlements() {
        return getEntitlements();
    }

    public List resolveActiveEntitlements() {
        return getActiveEntitlements();
    }

    public String resolveOffering() {
        return getOffering();
    }

    /**
     * The current settings in the same nesting as getConfig, as RemoteConfig keeps them under
     * "subscriptions".
     */
    public HashMap getCurrentConfig() {
        HashMap version = new HashMap();
        version.put(versionKey, config);
        HashMap provider = new HashMap();
        provider.put(providerKey, version);
        return provider;
    }

    public boolean isDisabled() {
        return isFeatureFlagOff();
    }

    /**
     * Takes the settings under the provider and version keys of the remote "subscriptions" value.
     * When the value has no map there (absent, null or of another type), the defaults come back.
     * Keys inside that map are not checked.
     */
    public void applyConfig(Object bundle) {
        Map selected = select(bundle);

        if (selected == null) {
            AppLog.logDebug("SubscriptionConfig", "applyConfig.default=" + providerKey + "." + versionKey);
            selected = select(getConfig());
        }

        config = selected;
    }

    public final Map select(Object bundle) {
        if (!(bundle instanceof Map))
            return null;

        Object provider = ((Map) bundle).get(providerKey);

        if (!(provider instanceof Map))
            return null;

        Object version = ((Map) provider).get(versionKey);

        if (!(version instanceof Map))
            return null;

        return (Map) version;
    }
}
