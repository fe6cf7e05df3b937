/*
 * Implementations report which floor and world coordinate they belong to, and move themselves when
 * handed the matching screen point.
 */
package com.midaza.gl.overlay;

import com.midaza.gl.geometry.Coordinate;

/**
 * 地图覆盖物: a View placed at a world coordinate on one floor by MapOverlayController.
 */
public interface OverlayCell {

    Coordinate getGeoCoordinate();

    String getFloorId();

    /**
     * @param screenXY 屏幕坐标 x, y
     */
    void position(double[] screenXY);
}
