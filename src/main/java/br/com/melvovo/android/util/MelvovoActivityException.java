/*
 * An error tied to an activity plus a detail text.
 */
package br.com.melvovo.android.util;

import android.app.Activity;

public class MelvovoActivityException extends MelvovoException {
    public Activity activity;
    public String detail;

    @Override
    public String toString() {
        // A null activity field throws NullPointerException here.
        return String.format("%s: %s", activity.getClass().getName(), detail);
    }
}
