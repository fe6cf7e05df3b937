package com.midaza.gl.maps.listener;

/**
 * 楼层点击监听
 */
public interface OnFloorViewClickListener {

    /**
     * 标明楼层点击预留接口
     * @param floorId floorId
     */
    void floorViewClickListener(String floorId);
}
