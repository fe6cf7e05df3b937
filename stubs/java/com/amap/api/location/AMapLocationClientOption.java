/* Stand-in for com.amap.api.location.AMapLocationClientOption (see AMapLocationClient). */
package com.amap.api.location;

/**
 * Keeps only the report interval; AMap's option also sets things such as the location mode and
 * one-shot locating.
 */
public class AMapLocationClientOption {
    long interval = 2000;

    public AMapLocationClientOption setInterval(long millis) {
        interval = millis;
        return this;
    }
}
