/*
 * Contract tying one MapView to its overlay widgets: each widget can be swapped in through a
 * setter and switched on or off, and the update methods carry floor, rotation and scale changes
 * meant for those widgets.
 */
package com.midaza.gl.widget;

import android.graphics.Bitmap;

import com.midaza.gl.view.MapView;

/**
 * Hands map state to the widgets (compass, floor list, scale bar, zoom buttons).
 */
public interface IMapUIController {

    void bindMapView(MapView mapView);

    void enableCompass(boolean enable);

    void enableFloorView(Boolean enable);

    void enableScaleView(boolean enable);

    void enableZoomView(boolean enable);

    void setCompassImage(Bitmap bitmap);

    void setCompassView(ICompassView compassView);

    void setFloorView(IFloorView floorView);

    void setScaleView(IScaleView scaleView);

    void setZoomView(IZoomView zoomView);

    void updateCurrentFloor(String floorId);

    void updateRotate(double rotation);

    void updateScale(double scale);
}
