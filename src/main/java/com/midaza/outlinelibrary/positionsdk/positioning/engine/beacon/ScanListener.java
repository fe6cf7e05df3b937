package com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;

import java.util.ArrayList;

/**
 * 扫描结果监听器
 *
 * @hide
 */
public interface ScanListener {
    /**
     * 扫描到的Beacon回调
     *
     * @param results 结果集Beacon
     */
    void onBeaconScanListener(ArrayList<BeaconInfo2> results);

    /**
     * 获取当前楼层
     *
     * @param floorId 楼层ID
     */
    void onFloorIdGetListener(String floorId);
}
