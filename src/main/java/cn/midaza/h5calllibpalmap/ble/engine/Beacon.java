/*
 * A value holder for one parsed iBeacon advertisement, built by BeaconUtils, with a distance
 * estimate derived from rssi and measuredPower.
 */
package cn.midaza.h5calllibpalmap.ble.engine;

/**
 * An iBeacon advertisement with its estimated distance in metres.
 */
public class Beacon {
    private String proximityUUID;
    private int major;
    private int minor;
    private int measuredPower;
    private int rssi;

    Beacon(String proximityUUID, int major, int minor, int measuredPower, int rssi) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Distance from the signal's ratio to the measured power at 1 m.
     */
    public double getDistance() {
        // A zero in either value means there is no reading, and this is reported as -1.
        if (rssi == 0 || measuredPower == 0) {
            return -1;
        }
        // Both values are negative dBm, so ratio is positive. With rssi -70 and power -59, ratio
        // is 1.186, which takes the second branch to about 3.46. With rssi -50, ratio is 0.847,
        // and 0.847^10 is about 0.19.
        double ratio = rssi * 1.0 / measuredPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }
}
