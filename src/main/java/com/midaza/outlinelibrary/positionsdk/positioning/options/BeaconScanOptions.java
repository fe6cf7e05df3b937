/*
 * Holds beacon scan settings with defaults: a 1000 ms interval, a fixed UUID, and both RSSI bounds
 * at -10000. Each setter stores its value as given without checks, and the interval is the only
 * value with a getter.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.options;

public class BeaconScanOptions {

    /**
     * 持续时间，默认1000毫秒
     */
    private int interval = 1000;
    /**
     * uuid，默认为FDA50693-A4E2-4FB1-AFCF-C6EB07647825
     */
    private String uuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
    /**
     * 最小的的信号RSSI，默认-10000
     */
    private int rssiMin = -10000;
    /**
     * 最大的的信号RSSI，默认-10000
     */
    private int rssiMax = -10000;

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setRssiMin(int rssiMin) {
        this.rssiMin = rssiMin;
    }

    public void setRssiMax(int rssiMax) {
        this.rssiMax = rssiMax;
    }
}
