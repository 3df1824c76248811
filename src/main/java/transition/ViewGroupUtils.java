/*
 * Wraps ViewGroup overlay access and layout suppression across API levels. Layout suppression is
 * called directly on API 29 and above. Below that it is attempted once per process and dropped for
 * good if the method is missing.
 */
package transition;

import android.os.Build;
import android.view.ViewGroup;

public abstract class ViewGroupUtils {
    public static boolean suppressLayoutSupported = true;

    public static ViewGroupOverlayImpl getOverlay(ViewGroup sceneRoot) {
        // A new wrapper is created on each call; nothing is cached.
        return new ViewGroupOverlayWrapper(sceneRoot);
    }

    public static void suppressLayout(ViewGroup group, boolean suppress) {
        // From API 29 suppressLayout is public, so it is called without any guard.
        if (Build.VERSION.SDK_INT >= 29) {
            group.suppressLayout(suppress);
        } else {
            suppressLayoutCompat(group, suppress);
        }
    }

    public static void suppressLayoutCompat(ViewGroup group, boolean suppress) {
        // The flag is static and shared by all groups, so one failure turns off suppression for
        // the rest of the process.
        if (suppressLayoutSupported) {
            try {
                group.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                // The method is missing on this device; stop trying
                suppressLayoutSupported = false;
            }
        }
    }
}
