package com.midaza.gl.gestures.event;

import com.midaza.gl.view.MapView;

/**
 * 地图单击
 */
public interface OnSingleTapListener {

    /**
     * @param x 屏幕 x
     * @param y 屏幕 y
     */
    void onSingleTap(MapView mapView, float x, float y);
}
