/*
 * Reports whether the device runs a Honeycomb release, meaning any API level from HONEYCOMB
 * through HONEYCOMB_MR2 inclusive.
 */
package br.com.melvovo.android.util;

import android.os.Build;

public class Util {
	private Util() {}
	
	public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && 
               Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2;
    }
}
