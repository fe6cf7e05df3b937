/*
 * Scale bar contract: refreshed from a map's zoom, and shown or hidden.
 */
package com.midaza.gl.widget;

import com.midaza.gl.view.MapView;

public interface IScaleView {
    /**
     * 按地图当前缩放刷新比例尺
     */
    void refresh(MapView mapView);

    void setEnable(boolean enable);
}
