package playservices;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

/**
 * Checks for Google Play Services, which push notifications need.
 */
public final class PlayServices {

    private PlayServices() {
    }

    /**
     * True only when Play Services are installed, enabled and recent enough.
     */
    public static boolean isAvailable(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }
}
