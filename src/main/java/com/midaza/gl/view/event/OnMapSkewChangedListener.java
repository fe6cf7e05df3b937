/*
 * Callback that receives the map's new skew angle whenever it changes.
 */
package com.midaza.gl.view.event;

/**
 * 地图倾斜角度变化
 */
public interface OnMapSkewChangedListener {

    void onMapSkewChanged(float skew);
}
