/*
 * Declares one call that hands back a list of Beacon objects.
 */
package com.midaza.outlinelibrary.altbeacon.beacon.simulator;

import com.midaza.outlinelibrary.altbeacon.beacon.Beacon;

import java.util.List;

public interface BeaconSimulator {
    public List<Beacon> getBeacons();
}
