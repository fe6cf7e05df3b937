package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

/**
 * Major and minor are fixed at construction. Only the timestamp can change later.
 */
public class Beacon2 {

    private int major;
    private int minor;
    private long timestamp;

    public Beacon2(int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getMinor() {
        return minor;
    }
}
