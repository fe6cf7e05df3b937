package com.midaza.outlinelibrary.positionsdk.positioning.orientation;

/**
 * 方位角回调
 */

public interface OrientationListener {
    /**
     * 方位角回调
     */
    void onOrientationChanged(double azimuth);
}
