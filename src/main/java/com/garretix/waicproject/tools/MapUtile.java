/*
 * Holds at most one AMap location client in a process-wide singleton. initMapLocation replaces the
 * client and onDestoryLocation ends it, so each screen that starts one has to end it.
 */
package com.garretix.waicproject.tools;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;

/**
 * Runs the one location client of the app: a screen with a map starts it with its listener, and
 * stops it when it goes.
 */
public class MapUtile {
    private static final MapUtile INSTANCE = new MapUtile();
    /**
     * Milliseconds between fixes.
     */
    private static final long LOCATION_INTERVAL = 2000;
    private AMapLocationClient locationClient;

    public static MapUtile getInstance() {
        return INSTANCE;
    }

    /** Fixes go to the listener every two seconds; a client started earlier is stopped first. */
    public void initMapLocation(Context context, AMapLocationListener listener, AMap aMap) {
        // Stopping first means a second call never leaves an older client running.
        onDestoryLocation();
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(listener);
        // Only the interval is set; other options keep their defaults.
        locationClient.setLocationOption(new AMapLocationClientOption().setInterval(LOCATION_INTERVAL));
        locationClient.startLocation();
    }

    public void onDestoryLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            // Nulling the field makes a second onDestoryLocation call do nothing.
            locationClient = null;
        }
    }
}
