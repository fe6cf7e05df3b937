/*
 * Axis-aligned rectangle given by minimum and maximum X and Y. The constructor does not check that
 * each min is below its max. maxY can only be set through the constructor; the other three values
 * also have setters.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

public class Bounds {

    private double minX;
    private double minY;
    private double maxX;
    private double maxY;


    public Bounds(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public double getMinX() {
        return minX;
    }


    public void setMinY(double minY) {
        this.minY = minY;
    }

    public double getMinY() {
        return minY;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public double getMaxX() {
        return maxX;
    }
}
