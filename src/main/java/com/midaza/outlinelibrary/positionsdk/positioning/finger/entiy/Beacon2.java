package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

/**
 * Minor and rssi are fixed at construction. Only the timestamp can change later.
 */
public class Beacon2 {

    private int minor;
    private int rssi;
    private long timestamp;

    public Beacon2(int minor, int rssi) {
        this.minor = minor;
        this.rssi = rssi;
    }

    public int getMinor() {
        return minor;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRssi() {
        return rssi;
    }
}
