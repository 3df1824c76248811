package map;

import android.content.Context;

import playservices.PlayServices;

/**
 * The map needs Google Play Services on the device.
 */
public class MapUtils {

    public static boolean isMapAvailable(Context context) {
        return PlayServices.isAvailable(context);
    }
}
