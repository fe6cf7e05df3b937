/*
 * Callback told when the map's rendering environment has finished initializing.
 */
package com.midaza.gl.view.event;

/**
 * 地图渲染环境初始化完成
 */
public interface OnInitEvent {

    void onInitializeCompleted();
}
