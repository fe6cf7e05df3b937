/*
 * Compass widget contract: refreshed from a map's rotation, given an image, and shown or hidden.
 */
package com.midaza.gl.widget;

import android.graphics.Bitmap;

import com.midaza.gl.view.MapView;

public interface ICompassView {
    /**
     * 按地图当前旋转刷新
     */
    void refresh(MapView mapView);

    void setCompassImage(Bitmap bitmap);

    void setEnable(boolean enable);
}
