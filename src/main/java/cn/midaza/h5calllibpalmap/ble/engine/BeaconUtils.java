/*
 * Turns a BLE scan record into a Beacon by finding the iBeacon frame and reading its fields
 * big-endian.
 */
package cn.midaza.h5calllibpalmap.ble.engine;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;

public class BeaconUtils {

    /**
     * Reads an iBeacon frame (0x02 0x15, then uuid, major, minor, measured power) from a scan
     * record; null when the record holds none.
     */
    public static Beacon beaconFromLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        // The frame may start at any index from 4 to 7. The check start + 22 < length makes sure
        // all 23 bytes, from start to the power byte, exist before any of them is read.
        for (int start = 4; start <= 7 && start + 22 < scanRecord.length; start++) {
            if ((scanRecord[start] & 0xff) == 0x02 && (scanRecord[start + 1] & 0xff) == 0x15) {
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    hex.append(String.format(Locale.US, "%02X", scanRecord[start + 2 + i] & 0xff));
                }
                // The 32 hex digits are grouped 8-4-4-4-12 with dashes, which is the usual UUID
                // layout.
                String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16)
                        + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
                // Each id is two unsigned bytes with the high byte first, so 0x01 0x02 gives 258.
                int major = ((scanRecord[start + 18] & 0xff) << 8) | (scanRecord[start + 19] & 0xff);
                int minor = ((scanRecord[start + 20] & 0xff) << 8) | (scanRecord[start + 21] & 0xff);
                // There is no mask here, so the byte is sign-extended and 0xC5 reads as -59 dBm.
                int measuredPower = scanRecord[start + 22];
                return new Beacon(uuid, major, minor, measuredPower, rssi);
            }
        }
        return null;
    }
}
