// Stand-in for Google's User Messaging Platform (the ads consent step). This build asks no consent
// form: the consent information says ads may be requested.
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return () -> true;
    }
}
