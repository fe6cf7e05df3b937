/*
 * Turns the current compass azimuth into a fixed step of 0.7 units: x is the sine and y the cosine
 * of the heading, so 0° points along +y and 90° along +x. Each method reads the azimuth
 * separately, so one step's x and y may come from different readings.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.pdr;

import android.util.Log;

import com.midaza.outlinelibrary.positionsdk.positioning.orientation.CompassSensor;

public class InertialOffset {
    public static final String TAG = "a";

    /**
     * 按罗盘方位角计算一步的 X 方向偏移
     */
    public static double offsetX() {
        // 方位角
        double compassHeading = CompassSensor.getInstance().getAzimuth();
        double compassHeadingRadians = (Math.PI / 180) * compassHeading;

        // For a heading of 90°, this gives 0.7f widened to double, about 0.69999999.
        double offsetX = Math.sin(compassHeadingRadians) * 0.7f;
        Log.d("InerTrial", "calcOffsetX: offsetX " + offsetX + " compassHeading " + compassHeading);

        return offsetX;
    }

    /**
     * 按罗盘方位角计算一步的 Y 方向偏移
     */
    public static double offsetY() {
        double compassHeading = CompassSensor.getInstance().getAzimuth();
        double compassHeadingRadians = (Math.PI / 180) * compassHeading;

        double offsetY = Math.cos(compassHeadingRadians) * 0.7f;

        Log.d("InerTrial", "calcOffsetY: offSetY " + offsetY + " compassHeading " + compassHeading);

        return offsetY;
    }
}
