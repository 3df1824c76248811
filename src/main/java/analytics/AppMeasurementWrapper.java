/*
 * Wraps an h3_2 held in a final field and exposes named methods, each passing its arguments to one
 * method of that object and returning any result. The static create gets a wrapper by calling
 * h3_2.B with its arguments and then y on the result, rather than through this class's
 * constructor. Three methods also add a fixed boolean argument: the default-parameter pair and
 * setUserProperty.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.h3_2;

import java.util.List;
import java.util.Map;

import z5.r6_2;

public class AppMeasurementWrapper {
    public final h3_2 measurement;

    /**
     * Adds nothing to r6_2; it only narrows the type registerEventListener accepts.
     */
    public interface EventListener extends r6_2 {

    }

    public AppMeasurementWrapper(h3_2 measurement) {
        this.measurement = measurement;
    }

    public static AppMeasurementWrapper create(Context context, String appId, String appOrigin, String action, Bundle bundle) {
        return h3_2.B(context, appId, appOrigin, action, bundle).y();
    }

    public void setUserId(String userId) {
        measurement.P(userId);
    }

    public void logEvent(String origin, String name, Bundle params) {
        measurement.Q(origin, name, params);
    }

    public void resetUserProperty(String name) {
        measurement.R(name);
    }

    public long getCurrentTimeMillis() {
        return measurement.w();
    }

    public String getAppInstanceId() {
        return measurement.E();
    }

    public String getAppId() {
        return measurement.G();
    }

    /**
     * Raw List, so element types are not checked here; getUserProperties likewise returns a raw
     * Map.
     */
    public List getConditionalUserProperties(String name, String prefix) {
        return measurement.K(name, prefix);
    }

    public String getCurrentScreenName() {
        return measurement.H();
    }

    public String getCurrentScreenClass() {
        return measurement.I();
    }

    public String getGmpAppId() {
        return measurement.J();
    }

    public int getMaxUserProperties(String origin) {
        return measurement.v(origin);
    }

    public Map getUserProperties(String origin, String prefix, boolean includeInternal) {
        return measurement.L(origin, prefix, includeInternal);
    }

    public void setConditionalUserProperty(String name, String prefix, Bundle params) {
        measurement.T(name, prefix, params);
    }

    /**
     * Both default-parameter methods call measurement.x on the given bundle; only the boolean
     * differs, false here and true in the getter, and only the getter returns the result.
     */
    public void setDefaultEventParameters(Bundle bundle) {
        measurement.x(bundle, false);
    }

    public Bundle getDefaultEventParameters(Bundle bundle) {
        return measurement.x(bundle, true);
    }

    public void registerEventListener(EventListener eventListener) {
        measurement.b(eventListener);
    }

    public void setSessionParameters(Bundle bundle) {
        measurement.d(bundle);
    }

    public void setUserProperties(Bundle bundle) {
        measurement.e(bundle);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        measurement.g(activity, screenName, screenClass);
    }

    /**
     * Always passes true as the fourth argument; callers cannot choose it.
     */
    public void setUserProperty(String origin, String name, Object value) {
        measurement.m(origin, name, value, true);
    }
}
