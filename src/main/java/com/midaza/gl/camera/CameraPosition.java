/*
 * Holds a fixed snapshot of a camera: target, zoom, skew angle and bearing, built from a camera
 * update through the nested Builder. Equality compares all four values exactly. The hash uses only
 * the target, which keeps equal positions hashing alike.
 */
package com.midaza.gl.camera;

import com.midaza.gl.geometry.Coordinate;

/**
 * 描述地图视角状态。
 */
public class CameraPosition {
    /**
     * 相机锁定点。
     */
    public final Coordinate target;

    /**
     * 相机朝向。
     */
    public final double bearing;

    /**
     * 地图倾角。
     */
    public final double skewAngle;

    /**
     * 相机缩放级别。
     */
    public final double zoom;

    /**
     * 地图视角状态。
     *
     * @param target     相机锁定点。
     * @param zoom       相机缩放级别。
     * @param skewAngle  地图倾角。
     * @param bearing    相机朝向。
     */
    CameraPosition(Coordinate target, double zoom, double skewAngle, double bearing) {
        // The constructor is package-private, so outside code gets positions through the builder
        // from a camera update.
        this.target = target;
        this.bearing = bearing;
        this.skewAngle = skewAngle;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CameraPosition that = (CameraPosition) o;
        // Targets must both be null or be equal.
        if (target != null ? !target.equals(that.target) : that.target != null) return false;
        // Doubles are compared with !=, so -1 values must match exactly and any rounding
        // difference makes two positions unequal.
        if (zoom != that.zoom) return false;
        if (skewAngle != that.skewAngle) return false;
        if (bearing != that.bearing) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = 31 + (target != null ? target.hashCode() : 0);
        return result;
    }

    public static final class Builder {
        private Coordinate target = null;
        /**
         * Every field keeps -1 when the builder gets a null update, the same value the factory
         * uses for fields it does not set.
         */
        private double bearing = -1;
        private double skewAngle = -1;
        private double zoom = -1;

        public Builder(CameraUpdateFactory.CameraUpdateImpl position) {
            if (position != null) {
                bearing = position.getBearing();
                target = position.getTarget();
                skewAngle = position.getSkewAngle();
                zoom = position.getZoom();
            }
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, skewAngle, bearing);
        }
    }
}
