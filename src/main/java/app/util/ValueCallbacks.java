/*
 * Provides a no-op that accepts a GatedValue.ValueCallback and never calls it.
 */
package app.util;

public abstract class ValueCallbacks {

    public static void ignoreValue(@SuppressWarnings("unused") final GatedValue.ValueCallback cb) {
    }
}
