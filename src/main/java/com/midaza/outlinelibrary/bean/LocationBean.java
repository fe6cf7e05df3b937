/*
 * Mutable position fix holding plane x and y, a floor and a score; nothing here limits the score
 * to any range.
 */
package com.midaza.outlinelibrary.bean;

/**
 * 定位结果：坐标、楼层和评分
 */
public class LocationBean {
    private double x;
    private double y;
    private String floor;
    private double score;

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

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
