package com.midaza.outlinelibrary.positionsdk.positioning.engine;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;

import java.util.List;

/**
 * 定位监听器
 *
 */
public interface PositionListener {
    /**
     * beacon更新回调
     *
     * @param beacons 最新的beacon列表
     */
    void onBeaconsUpdated(List<BeaconInfo2> beacons);

    /**
     * type类型发生改变的回调
     *
     * @param type
     */
    void onTypeChanged(int type);
}
