package com.midaza.outlinelibrary.positionsdk.positioning.engine;

import android.content.Context;

import com.midaza.outlinelibrary.positionsdk.positioning.options.BeaconScanOptions;

/**
 * 定位引擎接口,控制定位逻辑
 *
 */

public interface PositioningEngine {
    /**
     * 设置定位结果监听器
     *
     * @param listener 监听器
     */
    void setPositionListener(PositionListener listener);

    /**
     * 设置定位参数
     *
     * @param options 参数
     */
    void setOptions(BeaconScanOptions options);

    /**
     * 启动定位
     */
    boolean start();

    /**
     * 初始化定位服务
     *
     * @param context 上下文
     */
    boolean init(Context context);

    /**
     * 停止定位
     */
    boolean stop();

    /**
     * 释放定位引擎.
     */
    boolean release();

}
