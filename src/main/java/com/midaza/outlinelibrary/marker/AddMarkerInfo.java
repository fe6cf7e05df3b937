/*
 * Describes a marker to place: a floor string, x and y coordinates and an optional bitmap, all
 * mutable and unchecked.
 */
package com.midaza.outlinelibrary.marker;

import android.graphics.Bitmap;

public class AddMarkerInfo {

    private String floor;
    private double y;
    private double x;
    /**
     * Null unless setBitmap is called, so anyone reading it must handle the case where there is no
     * image.
     */
    private Bitmap bitmap = null;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }
}
