// Stand-in for the Google Mobile Ads SDK's AdInspectorError.
package com.google.android.gms.ads;

public class AdInspectorError extends AdError {
    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
