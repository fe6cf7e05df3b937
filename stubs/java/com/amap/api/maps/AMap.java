/* Stand-in for com.amap.api.maps.AMap (see MapView): the camera and the markers of one map. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera holds only a target and a zoom, so screen places never take in the bearing or tilt
 * that AMap's camera can have.
 */
public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    LatLng target = new LatLng(39.908692, 116.397477);
    float zoom = 10f;

    AMap(MapView view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this);
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    List<Marker> markers() {
        return markers;
    }

    void clearMarkers() {
        markers.clear();
    }

    void clickMarker(Marker marker) {
        if (markerClickListener != null) {
            markerClickListener.onMarkerClick(marker);
        }
    }

    /** Screen place of a point: Web Mercator at the camera's zoom, the camera target at the centre. */
    float[] toScreen(LatLng point, int width, int height) {
        double[] p = mercator(point);
        double[] c = mercator(target);
        return new float[]{(float) (p[0] - c[0] + width / 2.0), (float) (p[1] - c[1] + height / 2.0)};
    }

    Marker markerAt(float x, float y, int width, int height, float radius) {
        Marker best = null;
        double bestDistance = radius;
        for (Marker marker : markers) {
            float[] p = toScreen(marker.getPosition(), width, height);
            double d = Math.hypot(p[0] - x, p[1] - y);
            if (d <= bestDistance) {
                best = marker;
                bestDistance = d;
            }
        }
        return best;
    }

    private double[] mercator(LatLng point) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(point.latitude));
        double x = (point.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }
}
