/*
 * Callback whose arguments are an x and y coordinate pair and a floor string.
 */
package com.midaza.outlinelibrary.callback;

/**
 * 地图加载完回调
 */

public interface OnMapLoadingSucessListener {
    void mapLoadingSucessListener(double x, double y, String floor);
}
