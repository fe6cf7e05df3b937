package com.midaza.gl.view;

/**
 * 地图操作选项
 */
public class MapViewOption {

    /**
     * 是否允许双指倾斜地图
     */
    public boolean enableSkew = true;
}
