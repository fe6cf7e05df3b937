/*
 * Single-method interface, so a lambda taking the floor name can implement it.
 */
package com.midaza.outlinelibrary.callback;

/**
 * 点击楼层view获取楼层回调接口
 */

public interface OnFloorViewClickListener {
    void floorViewClickListener(String floorName);
}
