/*
 * Holds one process-wide SharedPreferences file and initialises the Hawk store alongside it. init
 * must run before getPreferences returns anything useful.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.orhanobut.hawk.Hawk;

public abstract class PreferencesHolder {
    /**
     * Stays null until init runs, so earlier callers of getPreferences get null.
     */
    public static SharedPreferences preferences = null;

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static void init(final Context context) {
        // Opens a private file named package name plus "_preferences", for example
        // "com.example_preferences" for package "com.example".
        preferences = context.getSharedPreferences(
                context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE
        );
        // The stored user and categories live in Hawk (User, Category).
        Hawk.init(context).build();
    }
}
