/*
 * The contract for a beacon scanner: the listener set with setOnBeaconScanListener receives each
 * batch between start and stop.
 */
package cn.midaza.h5calllibpalmap.ble;

import java.util.List;

/**
 * A BLE beacon scanner that reports the beacons seen in each period.
 */
public interface IBleOperation {
    /**
     * @param serviceID JSON {uuid, major, minor} of the beacons wanted
     */
    boolean start(String serviceID);

    void stop();

    void setOnBeaconScanListener(OnBeaconScanListener listener);

    interface OnBeaconScanListener {
        void scanResult(List<BeaconInfo> beacons);
    }
}
