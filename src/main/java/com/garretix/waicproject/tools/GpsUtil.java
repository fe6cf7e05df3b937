/*
 * Asks LocationManager whether any location source is switched on.
 */
package com.garretix.waicproject.tools;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtil {
    /** Whether location is on: the GPS or the network provider is enabled. */
    public static boolean isOPen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: the result is true with only network location on, and false
        // only when both are off.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
