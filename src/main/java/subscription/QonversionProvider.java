/*
 * Supplies the Qonversion entitlement source: its default settings, the entitlement list, the
 * offering id and the feature flag, all read from the inherited config. getOffering seeds a
 * one-element array with the configured offering. It then gives the shared fetcher an
 * OfferingCallback, which, if called, writes the delivered id into that slot through saveOffering
 * and writeOffering.
 */
package subscription;

import app.util.AppLog;
import app.util.GatedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QonversionProvider extends EntitlementSource {
    public static final String offeringId = null;
    public static GatedValue fetcher = new GatedValue();

    public QonversionProvider() {
        super("qonversion", "v2");
    }

    public static void saveOffering(String[] values, String oid) {
        writeOffering(values, oid);
    }

    public static void writeOffering(String[] values, String oid) {
        AppLog.logInfo("SubscriptionConfig", "offeringBag.retrieve");
        // Writing into the caller's array is how getOffering sees the delivered id, so values must
        // have at least one slot.
        values[0] = oid;
    }

    @Override
    public HashMap getConfig() {
        // The defaults nest as qonversion → v2 → {feature_flag, entitlement, offering}, and
        // offering takes offeringId, which is null.
        List values = new ArrayList<>();
        values.add("ads-remove");
        values.add("dev_remove_ads");
        HashMap map = new HashMap();
        map.put("feature_flag", Boolean.TRUE);
        map.put("entitlement", values);
        map.put("offering", offeringId);
        HashMap qonversion = new HashMap();
        qonversion.put("v2", map);
        HashMap defaults = new HashMap();
        defaults.put("qonversion", qonversion);
        return defaults;
    }

    @Override
    public List getEntitlements() {
        // Copies into a new list, so callers that change the result leave the config's list
        // untouched.
        return new ArrayList<>((List)config.get("entitlement"));
    }

    @Override
    public List getActiveEntitlements() {
        return getEntitlements();
    }

    @Override
    public String getOffering() {
        String[] data = new String[1];
        data[0] = (String)config.get("offering");
        // The fetcher may replace the configured offering through the callback
        fetcher.deliverValue(new OfferingCallback(data));
        return data[0];
    }

    @Override
    public boolean isFeatureFlagOff() {
        return !(((Boolean) config.get("feature_flag")).booleanValue());
    }
}
