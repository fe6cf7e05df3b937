/*
 * Process-wide store of ranged beacons. The first getInstance call creates the instance and
 * registers it with the application's BeaconManager, so every later ranging callback feeds it.
 * Entries are never removed, so a beacon out of range keeps its last reading.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon;

import android.content.Context;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Keeps every beacon the application's BeaconManager has ranged, one entry per identity with its
 * latest reading.
 */
public class BeaconTracker implements RangeNotifier {

    private static BeaconTracker instance;

    private final LinkedHashMap<Beacon, Beacon> trackedBeacons = new LinkedHashMap<>();

    public static synchronized BeaconTracker getInstance(Context context) {
        if (instance == null) {
            instance = new BeaconTracker();
            // The application context keeps the singleton from holding an activity.
            BeaconManager.getInstanceForApplication(context.getApplicationContext()).addRangeNotifier(instance);
        }
        return instance;
    }

    private BeaconTracker() {
    }

    @Override
    public synchronized void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        for (Beacon beacon : beacons) {
            // Removing first stores the newest reading as the key and moves it to the end of the
            // order; put alone would keep the old key and position.
            trackedBeacons.remove(beacon);
            trackedBeacons.put(beacon, beacon);
        }
    }

    public synchronized Collection<Beacon> getTrackedBeacons() {
        // Returns a copy, so callers can iterate while new results arrive.
        return new ArrayList<>(trackedBeacons.values());
    }
}
