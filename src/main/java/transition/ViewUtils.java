/*
 * Exposes view helpers for transitions as static methods that delegate to one implementation
 * object. That object is chosen once, by SDK level, when the class loads. It also defines two
 * Property objects for animating transition alpha and clip bounds. The overlay and window id
 * helpers build new wrappers around the view instead.
 */
package transition;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import viewcompat.ViewHelper;

public abstract class ViewUtils {
    /**
     * Reads and writes go through impl, so this property behaves as the selected API-level
     * implementation does.
     */
    public static final Property<View, Float> TRANSLATION_ALPHA = new Property<View, Float>(Float.class, "translationAlpha") {
        public Float get(View view) {
            return ViewUtils.getTransitionAlpha(view);
        }

        public void set(View view, Float alpha) {
            ViewUtils.setTransitionAlpha(view, alpha);
        }
    };

    public static final Property<View, Rect> CLIP_BOUNDS;

    public static ViewUtilsImpl impl;

    static {
        // The checks run from the highest level down: API 29+ uses Api29, 23 to 28 uses Api23, 22
        // uses Api22 and anything lower uses Base.
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new ViewUtilsApi29();
        } else if (Build.VERSION.SDK_INT >= 23) {
            impl = new ViewUtilsApi23();
        } else if (Build.VERSION.SDK_INT >= 22) {
            impl = new ViewUtilsApi22();
        } else {
            impl = new ViewUtilsBase();
        }
        // Clip bounds go through ViewHelper rather than impl, so they do not depend on the SDK
        // choice above.
        CLIP_BOUNDS = new Property<View, Rect>(Rect.class, "clipBounds") {
            public Rect get(View view) {
                return ViewHelper.getClipBounds(view);
            }

            public void set(View view, Rect clipBounds) {
                ViewHelper.setClipBounds(view, clipBounds);
            }
        };
    }

    public static void clearNonTransitionAlpha(View view) {
        impl.clearNonTransitionAlpha(view);
    }

    /**
     * Each call wraps the view in a new object, so callers get no shared overlay instance.
     */
    public static ViewOverlayImpl getOverlay(View view) {
        return new ViewOverlayWrapper(view);
    }

    public static float getTransitionAlpha(View view) {
        return impl.getTransitionAlpha(view);
    }

    public static WindowIdImpl getWindowId(View view) {
        return new WindowIdWrapper(view);
    }

    public static void saveNonTransitionAlpha(View view) {
        impl.saveNonTransitionAlpha(view);
    }

    public static void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(view, left, top, right, bottom);
    }

    public static void setTransitionAlpha(View view, float alpha) {
        impl.setTransitionAlpha(view, alpha);
    }

    public static void setTransitionVisibility(View view, int visibility) {
        impl.setTransitionVisibility(view, visibility);
    }

    /**
     * The matrix is changed in place; createGhost pairs this with transformMatrixToLocal to map a
     * view into a scene root.
     */
    public static void transformMatrixToGlobal(View view, Matrix matrix) {
        impl.transformMatrixToGlobal(view, matrix);
    }

    public static void transformMatrixToLocal(View view, Matrix matrix) {
        impl.transformMatrixToLocal(view, matrix);
    }
}
