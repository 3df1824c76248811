/*
 * Stores and delivers a single value, and runs actions, only while the gate is off. The gate reads
 * MelvovoApplication.isProdBuildTrack() on every call. While it returns true, setValue stores
 * nothing, deliverValue calls nothing and runUnlessEnabled skips its action.
 */
package app.util;

import br.com.melvovo.android.ui.application.MelvovoApplication;

public class GatedValue {
    public Object value = null;

    public static void runUnlessEnabled(final GatedValue.Action action) {
        if (GatedValue.isEnabled()) {
            return;
        }

        action.execute();
    }

    public static boolean isEnabled() {
        return MelvovoApplication.isProdBuildTrack();
    }

    public void deliverValue(final GatedValue.ValueCallback cb) {
        if (GatedValue.isEnabled()) {
            return;
        }

        // A value that was never set, or was set to null, is never delivered.
        if (this.value == null) {
            return;
        }

        cb.onValue(this.value);
    }

    public void setValue(final Object value) {
        if (GatedValue.isEnabled()) {
            return;
        }

        this.value = value;
    }

    /**
     * Implementers must also supply execute from Action, but deliverValue calls only onValue.
     */
    public interface ValueCallback extends GatedValue.Action {
        void onValue(Object value);

    }

    public interface Action {
        void execute();
    }
}
