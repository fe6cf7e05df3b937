/*
 * Builds fixed camera updates, each setting some of target, zoom, skew angle and bearing. The rest
 * are filled with -1, or null for the target. Zoom is clamped to 0.3–12 when the update is made.
 * getCameraPosition turns an update into a CameraPosition through the builder, carrying the -1
 * values along.
 */
package com.midaza.gl.camera;

import android.support.annotation.NonNull;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.utils.MathUtils;

/**
 * 视角更新工厂类。
 */
public final class CameraUpdateFactory {

    /**
     * 更新地图中心点位置。
     *
     * @param target 中心点位置坐标。
     * @return 返回一个新的CameraUpdate。
     */
    public static CameraUpdate newTarget(@NonNull Coordinate target) {
        // Only the target is set; bearing, skew and zoom are -1.
        return new CameraUpdateImpl(-1, target, -1, -1);
    }

    /**
     * 更新地图中心点位置、缩放级别。
     *
     * @param target 中心点位置坐标。
     * @param zoom 缩放级别：value ∈ [0.3， 12]。
     * @return 返回一个新的CameraUpdate。
     */
    public static CameraUpdate newTargetZoom(@NonNull Coordinate target, double zoom) {
        return new CameraUpdateImpl(-1, target, -1, zoom);
    }

    /**
     * 更新地图中心点位置、缩放级别、朝向、倾斜度。
     *
     * @param target 中心点位置坐标。
     * @param zoom 缩放级别：value ∈ [0.3， 12]。
     * @param skewAngle 倾斜度。
     * @param bearing 地图朝向角。
     * @return 返回一个新的CameraUpdate。
     */
    public static CameraUpdate newTargetZoom(@NonNull Coordinate target, double zoom, double skewAngle, double bearing) {
        return new CameraUpdateImpl(bearing, target, skewAngle, zoom);
    }

    /**
     * 更新地图中心点位置、缩放级别、朝向、倾斜度。
     *
     * @param position 相机位置信息：{@link CameraPosition}。
     * @return 返回一个新的CameraUpdate。
     */
    public static CameraUpdate newCameraPosition(@NonNull CameraPosition position) {
        // Zoom passes through the clamp again, which leaves an already clamped zoom or a -1 zoom
        // unchanged.
        return new CameraUpdateImpl(position.bearing, position.target, position.skewAngle, position.zoom);
    }

    /**
     * 更新地图缩放级别。
     *
     * @param zoom 缩放级别：value ∈ [0.3， 12]。
     * @return 返回一个新的CameraUpdate。
     */
    public static CameraUpdate zoom(double zoom) {
        return new CameraUpdateImpl(-1, null, -1, zoom);
    }

    /**
     * 更新地图朝向。
     *
     * @param angle 朝向角度。
     * @return 返回一个新的CameraUpdate。
     */
    public static CameraUpdate rotation(double angle) {
        // Bearing is not clamped, so an angle of exactly -1 cannot be told apart from an unset
        // bearing.
        return new CameraUpdateImpl(angle, null, -1, -1);
    }

    /**
     * 更新地图倾斜角。
     *
     * @param angle 倾斜角度。
     * @return 返回一个新的CameraUpdate。
     */
    public static CameraUpdate skewAngle(double angle) {
        return new CameraUpdateImpl(-1, null, angle, -1);
    }

    /**
     * This class is package-private, so callers see it only as CameraUpdate, while the builder
     * reads its getters directly.
     */
    final static class CameraUpdateImpl implements CameraUpdate {

        private final Coordinate target;
        private final double bearing;
        private final double skewAngle;
        private final double zoom;

        CameraUpdateImpl(double bearing, Coordinate target, double skewAngle, double zoom) {
            this.bearing = bearing;
            this.target = target;
            this.skewAngle = skewAngle;
            // Only exactly -1 skips the clamp: zoom 20 becomes 12, 0.1 becomes 0.3, and -5 also
            // becomes 0.3.
            this.zoom = zoom != -1 ? MathUtils.clamp(zoom, 0.3, 12.0) : zoom;
        }

        public Coordinate getTarget() {
            return target;
        }

        public double getBearing() {
            return bearing;
        }

        public double getZoom() {
            return zoom;
        }

        public double getSkewAngle() {
            return skewAngle;
        }

        @Override
        public CameraPosition getCameraPosition() {
            // Each call builds a new CameraPosition, so repeated calls give equal but distinct
            // objects.
            return new CameraPosition.Builder(this).build();
        }
    }
}
