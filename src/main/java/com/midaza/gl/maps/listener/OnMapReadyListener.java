/*
 * A single callback that receives the MapView whose surface is ready.
 */
package com.midaza.gl.maps.listener;

import com.midaza.gl.view.MapView;

/**
 * Called once the map's surface is ready to draw.
 */
public interface OnMapReadyListener {
    void onMapReady(MapView mapView);
}
