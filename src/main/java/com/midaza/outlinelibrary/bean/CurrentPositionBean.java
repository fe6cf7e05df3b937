/*
 * Holder for a plane position and its floor id, filled in through setters.
 */
package com.midaza.outlinelibrary.bean;

/**
 * 发给H5页面的当前位置
 */
public class CurrentPositionBean {
    private double x;
    private double y;
    private String floorId;

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }
}
