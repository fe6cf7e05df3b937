/*
 * Mutable holder for a clicked map position: the floor id, the plane x and y, and a name, each
 * with its own getter and setter.
 */
package com.midaza.outlinelibrary.bean;

/**
 * 地图点击位置信息
 */
public class ClickPositionInfoBean {
    private String floorId;
    private double x;
    private double y;
    private String name;

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
