/*
 * A plain holder of one beacon's ids and signal values, serialised by toString.
 */
package cn.midaza.h5calllibpalmap.ble;

import java.util.Locale;

/**
 * One beacon as handed to the page; toString() is a JavaScript object literal.
 */
public class BeaconInfo {
    public String uuid;
    public int major;
    public int minor;
    public int rssi;
    public int accuracy;

    @Override
    public String toString() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "{\"uuid\":\"%s\",\"major\":%d,\"minor\":%d,\"rssi\":%d,\"accuracy\":%d}",
                uuid, major, minor, rssi, accuracy);
    }
}
