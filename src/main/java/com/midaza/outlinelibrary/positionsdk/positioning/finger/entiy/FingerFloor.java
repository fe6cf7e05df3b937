/*
 * Holds one floor's fingerprint data: a map of Beacon2 keyed by integer, a Coordinate2 for the
 * floor, a scale and a count. It only stores and returns what its setters receive, so fields left
 * unset stay null or 0.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

import java.util.HashMap;

public class FingerFloor {

    private HashMap<Integer, Beacon2> beacons;
    private Coordinate2 floor;
    private double scale;
    private int count;

    public Coordinate2 getFloor() {
        return floor;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFloor(Coordinate2 floor) {
        this.floor = floor;
    }

    public void setBeacons(HashMap<Integer, Beacon2> beacons) {
        this.beacons = beacons;
    }

    public HashMap<Integer, Beacon2> getBeacons() {
        return beacons;
    }

    public int getCount() {
        return count;
    }

    public double getScale() {
        return scale;
    }
}
