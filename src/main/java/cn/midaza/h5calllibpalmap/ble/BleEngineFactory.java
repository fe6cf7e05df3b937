/*
 * Chooses the scan engine that the page's beacon scanning uses.
 */
package cn.midaza.h5calllibpalmap.ble;

import android.content.Context;

import cn.midaza.h5calllibpalmap.ble.engine.BleController;

public class BleEngineFactory {

    /**
     * @param scanType the scan engine; BleController (startLeScan) is the only one
     */
    public static IBleOperation makeIBleOperationImpl(Context context, int scanType) {
        // scanType is not read: every call returns a new BleController for the given context.
        return new BleController(context);
    }
}
