/*
 * Mutable holder describing one map feature: its feature id, floor id, display name and plane x
 * and y.
 */
package com.midaza.outlinelibrary.bean;

/**
 * 地图要素的名称和坐标
 */
public class MarkerBean {
    private String featureid;
    private String floorId;
    private String name;
    private double x;
    private double y;

    public void setFeatureid(String featureid) {
        this.featureid = featureid;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
