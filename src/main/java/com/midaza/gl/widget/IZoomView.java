/*
 * Zoom control contract: attached to the map it zooms, and shown or hidden.
 */
package com.midaza.gl.widget;

import com.midaza.gl.view.MapView;

public interface IZoomView {
    /**
     * 绑定要缩放的地图, may be null until the map is bound
     */
    void onAttachMapView(MapView mapView);

    void setEnable(boolean enable);
}
