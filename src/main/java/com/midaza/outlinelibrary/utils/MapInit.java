/*
 * Starts the map engine with the key from Constants, runs PostionInit with the given mode, and
 * registers a positioning listener and a beacon scan listener whose callbacks are empty. It then
 * opens PLog.
 */
package com.midaza.outlinelibrary.utils;

import android.content.Context;

import com.midaza.gl.MapEngine;
import com.midaza.outlinelibrary.location.PositioningManager;
import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.ScanListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;
import com.midaza.outlinelibrary.positionsdk.positioning.listener.PositioningListener;

import java.util.ArrayList;

public class MapInit {

    public static final String TAG = "MapInit";

    public static void init(Context context,int mode) {
        PLog.d(TAG,"init ");
        MapEngine.start(context, Constants.APP_KEY);
        PostionInit.init(context,mode);
        // positionSdk is read straight after PostionInit.init, so that call must leave it non-null
        // or this line throws.
        PositioningManager.getInstance().positionSdk.addListener(new PositioningListener() {
            @Override
            public void onPositioningResult(Position position) {

            }

            @Override
            public void onTenPositionResult(ArrayList<Bounds> arrayList) {

            }


            @Override
            public void onError(int error) {

            }
        });
        BeaconPositioner.getInstance().setScanListener(new ScanListener() {
            @Override
            public void onFloorIdGetListener(String floorId) {

            }

            @Override
            public void onBeaconScanListener(ArrayList<BeaconInfo2> arrayList) {

            }
        });
        PLog.openLog();
    }

    /**
     * Logs its argument and always returns false.
     */
    public static boolean loadData(String data) {
        PLog.d(TAG,"loadData "+data);
        return false;
    }


}
