/*
 * Immutable plane point whose x and y are fixed at construction and read through getters.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

/**
 * A plane point of the positioning SDK (fingerprint positions, tracked positions).
 */
public class Coordinate2 {

    private double x;
    private double y;

    public Coordinate2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
