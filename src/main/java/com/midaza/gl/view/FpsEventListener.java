/*
 * Declares no methods; DEFAULT is one shared instance that does nothing.
 */
package com.midaza.gl.view;

/**
 * 地图视图模式 (帧率事件)
 */
public interface FpsEventListener {

    FpsEventListener DEFAULT = new FpsEventListener() {
    };
}
