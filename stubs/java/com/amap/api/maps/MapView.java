/*
 * Stand-in for the AMap 3D map view (com.amap.api.maps.MapView): the served SDK carries only
 * native code that cannot load in the JVM. A plain View that keeps the camera (centre, zoom) and the
 * markers of its AMap, draws each marker's icon at its Web-Mercator place on screen, and hands a tap
 * near a marker to the marker click listener.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.Marker;

public class MapView extends View {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub, while the AMap view creates its map in this call; this AMap exists from
     * construction.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.clearMarkers();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Marker marker : map.markers()) {
            float[] p = map.toScreen(marker.getPosition(), getWidth(), getHeight());
            if (marker.getIcon() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(),
                        p[0] - marker.getIcon().getBitmap().getWidth() / 2f,
                        p[1] - marker.getIcon().getBitmap().getHeight(), null);
            }
        }
    }

    /**
     * Unlike the AMap view, gestures never pan or zoom the camera here; only a lift near a marker
     * counts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker hit = map.markerAt(event.getX(), event.getY(), getWidth(), getHeight(),
                    24 * getResources().getDisplayMetrics().density);
            if (hit != null) {
                map.clickMarker(hit);
            }
        }
        return true;
    }
}
