/*
 * Resolves color state lists and drawables by resource id, with support for older Android
 * versions. From API 23 the framework resolves color state lists directly. Below that,
 * getColorStateList checks a per-Context cache, then inflates the XML itself with the context's
 * theme and caches the result, and finally falls back to ColorResources. The cache is a
 * WeakHashMap from Context to a SparseArray of entries keyed by resource id, and every access to
 * it holds CACHE_LOCK.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import colors.ColorStateListInflater;

import compat.ColorResources;

import drawables.DrawableManager;

import java.util.WeakHashMap;

public abstract class CompatResources {

    /**
     * One TypedValue per thread, reused by isColorInt to avoid allocating on every lookup. No
     * other thread sees it, so no locking is needed.
     */
    public static final ThreadLocal TYPED_VALUE = new ThreadLocal();

    /**
     * Weak keys let a Context's cached lists be dropped once the Context itself is no longer
     * referenced elsewhere.
     */
    public static final WeakHashMap COLOR_STATE_CACHES = new WeakHashMap(0);

    public static final Object CACHE_LOCK = new Object();

    /**
     * The configuration recorded at caching time decides whether the list is still valid.
     */
    public static class ColorCacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorCacheEntry(ColorStateList colorStateList, Configuration configuration) {
            this.colorStateList = colorStateList;
            this.configuration = configuration;
        }
    }

    public static void addColorStateListToCache(Context context, int resId, ColorStateList colorStateList) {
        Object lock = CACHE_LOCK;
        synchronized (lock) {
            WeakHashMap weakHashMap = COLOR_STATE_CACHES;
            SparseArray sparseArray = (SparseArray) weakHashMap.get(context);
            if (sparseArray == null) {
                sparseArray = new SparseArray();
                weakHashMap.put(context, sparseArray);
            }
            // append replaces an existing entry for the same id, so re-inflating after a
            // configuration change overwrites the stale list.
            sparseArray.append(resId, new ColorCacheEntry(colorStateList, context.getResources().getConfiguration()));
        }
    }

    // Returns the cached list only while the configuration it was made for is still current.
    public static ColorStateList getCachedColorStateList(Context context, int resId) {
        Object lock = CACHE_LOCK;
        synchronized (lock) {
            SparseArray sparseArray = (SparseArray) COLOR_STATE_CACHES.get(context);
            if (sparseArray != null && sparseArray.size() > 0) {
                ColorCacheEntry colorCacheEntry = (ColorCacheEntry) sparseArray.get(resId);
                if (colorCacheEntry != null) {
                    if (colorCacheEntry.configuration.equals(context.getResources().getConfiguration())) {
                        return colorCacheEntry.colorStateList;
                    }
                    // Stale entries are removed so the caller inflates a fresh list for the new
                    // configuration.
                    sparseArray.remove(resId);
                }
            }
            return null;
        }
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList cachedList = getCachedColorStateList(context, resId);
        if (cachedList != null) {
            return cachedList;
        }
        ColorStateList inflatedList = inflateColorStateList(context, resId);
        if (inflatedList != null) {
            addColorStateListToCache(context, resId, inflatedList);
            return inflatedList;
        }
        // Reached when the id is a plain color or inflation failed.
        return ColorResources.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return DrawableManager.get().getDrawable(context, resId);
    }

    public static TypedValue getTypedValue() {
        ThreadLocal threadLocal = TYPED_VALUE;
        TypedValue typedValue = (TypedValue) threadLocal.get();
        if (typedValue != null) {
            return typedValue;
        }
        TypedValue newTypedValue = new TypedValue();
        threadLocal.set(newTypedValue);
        return newTypedValue;
    }

    public static ColorStateList inflateColorStateList(Context context, int resId) {
        if (isColorInt(context, resId)) {
            return null;
        }
        Resources resources = context.getResources();
        // try-with-resources closes the parser on every path, including failure.
        try (XmlResourceParser xml = resources.getXml(resId)) {
            return ColorStateListInflater.createFromXml(resources, xml, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    // Types 28 through 31 are the color int value types.
    public static boolean isColorInt(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue typedValue = getTypedValue();
        // resolveRefs true follows references, so an id that points to another color reports the
        // final value's type. An unknown id throws from here, outside the try in
        // inflateColorStateList.
        resources.getValue(resId, typedValue, true);
        int type = typedValue.type;
        return type >= 28 && type <= 31;
    }
}
