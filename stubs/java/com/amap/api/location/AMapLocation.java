/* Stand-in for com.amap.api.location.AMapLocation (see AMapLocationClient): a fix, or an error code. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** AMap's code for "no fix could be had" (its 12 is a missing location permission). */
    static final int ERROR_CODE_FAILURE_LOCATION = 4;
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    private final int errorCode;

    AMapLocation(Location location, int errorCode) {
        super(location);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
