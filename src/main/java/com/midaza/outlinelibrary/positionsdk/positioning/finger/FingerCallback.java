/*
 * Callback contract for finger data: a list of Bounds once points load, one Bounds with its floor
 * ID on load or update, and beacons with their raw JSON.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Coordinate2;

import java.util.ArrayList;

public interface FingerCallback {

    void onPointsLoaded(ArrayList<Bounds> pointAreas);

    void onPointUpdated(Bounds area, String floorId);

    void onPointLoaded(Bounds area, String floorId);

    void onBeaconsLoaded(Coordinate2 pockets, String jsonStr);
}
