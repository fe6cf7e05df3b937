/*
 * Checks the positioning rules one at a time, each on a directly built piece instead of the full
 * pipeline. The floor vote runs in a fresh BeaconPositioner, map-point and fingerprint locating
 * run in FingerprintLocator, and damping and step throttling run in the PositionTracker singleton.
 * Each test sets the statics it relies on (PostionInit.type, PositionState.phase,
 * MidazaPositioning's maps, FingerConfig.floorId), because those outlive a single test.
 */
package com.midaza.outlinelibrary.positionsdk.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.ScanListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerCallback;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerConfig;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerJsonParser;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerprintLocator;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Coordinate2;
import com.midaza.outlinelibrary.positionsdk.positioning.manager.PositionState;
import com.midaza.outlinelibrary.positionsdk.positioning.tracker.PositionTracker;
import com.midaza.outlinelibrary.utils.PostionInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PositioningRulesTest {

    /** Collects what the locator reports. */
    static class Fixes implements FingerCallback {
        /**
         * Bounds is reused as a carrier for map-point results. The assertions read the position
         * from minX and minY, the score from maxX and the trust from maxY.
         */
        Bounds point;
        /**
         * Holds the last origin passed to onBeaconsLoaded, which is where fingerprint matching
         * reports its result.
         */
        Coordinate2 print;

        @Override
        public void onPointsLoaded(ArrayList<Bounds> pointAreas) {
        }

        @Override
        public void onPointUpdated(Bounds area, String floorId) {
            point = area;
        }

        @Override
        public void onPointLoaded(Bounds area, String floorId) {
        }

        @Override
        public void onBeaconsLoaded(Coordinate2 origin, String floorId) {
            print = origin;
        }
    }

    /**
     * Sets the distance with d = 10^((|rssi| - 59) / 20). For example, -60 gives about 1.12 m, -70
     * about 3.55 m and -80 about 11.2 m.
     */
    static BeaconInfo2 ranged(int minor, int rssi) {
        BeaconInfo2 b = new BeaconInfo2();
        b.setMajor(0x2746);
        b.setMinor(minor);
        b.setRssi(rssi);
        b.setDistance(Math.pow(10, (Math.abs(rssi) - 59) / 20.0));
        return b;
    }

    static String point(int minor, double x, double y) {
        return "{\"Major\":10054,\"Minor\":" + minor + ",\"FloorId\":\"06EG02F05\",\"LocationX\":" + x + ",\"LocationY\":" + y + "}";
    }

    @Test
    public void floorFollowsTheMajorityOfTheLastSevenVotes() {
        Application app = RuntimeEnvironment.getApplication();
        // Both are reset because they are static and PositioningPipelineTest sets them through
        // PostionInit.init.
        PostionInit.type = 0;
        PositionState.phase = 0;
        MidazaPositioning.buidBeacons.put("401", "06EG02F04");
        MidazaPositioning.buidBeacons.put("501", "06EG02F05");
        // A new instance rather than the singleton, so vote history left by other tests does not
        // carry over.
        BeaconPositioner positioner = new BeaconPositioner();
        positioner.init(app);
        final List<String> floors = new ArrayList<>();
        positioner.setScanListener(new ScanListener() {
            @Override
            public void onBeaconScanListener(ArrayList<BeaconInfo2> results) {
            }

            @Override
            public void onFloorIdGetListener(String floorId) {
                // Only fires of the listener are recorded, so the list shows each time the
                // reported floor changes.
                floors.add(floorId);
            }
        });
        Region region = new Region("r", Identifier.parse(PositioningPipelineTest.UUID), null, null);
        Beacon fourth = PositioningPipelineTest.beacon(0x2746, 401, -80);
        Beacon fifth = PositioningPipelineTest.beacon(0x2746, 501, -60);
        // two warm-up scans, then four votes for the 4th floor
        for (int i = 0; i < 6; i++) {
            positioner.didRangeBeaconsInRegion(Arrays.asList(fourth), region);
        }
        // three votes for the 5th floor are outvoted 4:3, the fourth turns the majority
        for (int i = 0; i < 3; i++) {
            positioner.didRangeBeaconsInRegion(Arrays.asList(fifth), region);
        }
        // After nine scans, the last seven votes are four for the 4th floor and three for the 5th,
        // so only the first report exists.
        assertEquals(Arrays.asList("06EG02F04"), floors);
        positioner.didRangeBeaconsInRegion(Arrays.asList(fifth), region);
        // The tenth scan tips the window to three against four, and the listener fires once with
        // the new floor.
        assertEquals(Arrays.asList("06EG02F04", "06EG02F05"), floors);
    }

    @Test
    public void mapPointsWithinEightMetresAreScoredByCountAndSignal() throws Exception {
        PositionState.phase = 0;
        // Three points 10 m apart on one row; mPoints is replaced outright, so the locator sees
        // only these.
        MidazaPositioning.mPoints = new JSONArray("[" + point(501, 10, 10) + "," + point(502, 20, 10) + ","
                + point(503, 30, 10) + "]");
        FingerprintLocator locator = new FingerprintLocator(RuntimeEnvironment.getApplication());
        Fixes fixes = new Fixes();
        locator.setListener(fixes);

        // one beacon near enough (-60: 1.1 m, under the ceiling: right below it); -80 is 11 m away
        locator.locateByMapPoints(new ArrayList<>(Arrays.asList(ranged(501, -60), ranged(503, -80))));
        // Beacon 503, at about 11.2 m, is past the 8 m limit and is dropped, so the position is
        // exactly 501's point.
        assertEquals(10, fixes.point.getMinX(), 1e-9);
        assertEquals(10, fixes.point.getMinY(), 1e-9);
        // A single point scores 3, plus 12 for its signal, and the trust is 12/20 = 0.6.
        assertEquals(3 + 12, fixes.point.getMaxX(), 1e-9);
        assertEquals(12 / 20.0, fixes.point.getMaxY(), 1e-9);

        // two at the same distance meet halfway; mean rssi -70: 6 + 12, trust 12/20
        locator.locateByMapPoints(new ArrayList<>(Arrays.asList(ranged(501, -70), ranged(502, -70))));
        // Both beacons at -70 are about 3.55 m away, so equal weights put x halfway between 10 and
        // 20.
        assertEquals(15, fixes.point.getMinX(), 1e-6);
        assertEquals(6 + 12, fixes.point.getMaxX(), 1e-9);
        assertEquals(12 / 20.0, fixes.point.getMaxY(), 1e-9);
    }

    @Test
    public void fingerprintMatchingPicksTheNearestPrint() {
        FingerConfig.floorId = "06EG02F05";
        // Three prints on one row, each giving an rssi for minors 501 and 502.
        MidazaPositioning.setmFingers(FingerJsonParser.parseFingers("["
                + "{\"p\":[10,10],\"i\":[{\"m\":501,\"r\":-60},{\"m\":502,\"r\":-80}]},"
                + "{\"p\":[20,10],\"i\":[{\"m\":501,\"r\":-80},{\"m\":502,\"r\":-60}]},"
                + "{\"p\":[30,10],\"i\":[{\"m\":501,\"r\":-90},{\"m\":502,\"r\":-70}]}]"));
        FingerprintLocator locator = new FingerprintLocator(RuntimeEnvironment.getApplication());
        Fixes fixes = new Fixes();
        locator.setListener(fixes);

        // Against the scan (-79, -62), the second print differs by 1 and 2 dB, a distance of about
        // 2.2. That beats about 26.2 for the first print and 13.6 for the third, so (20,10) is
        // reported.
        locator.locateByFingerprint(new ArrayList<>(Arrays.asList(ranged(501, -79), ranged(502, -62))));
        assertEquals(20, fixes.print.getX(), 1e-9);
        assertEquals(10, fixes.print.getY(), 1e-9);
    }

    @Test
    public void trackerDampsFixesAndIgnoresStepsUnder350Milliseconds() throws Exception {
        // PositionTracker is a singleton, so setOrigin is what resets its position for this test.
        PositionTracker tracker = PositionTracker.getInstance();
        tracker.setOrigin(RuntimeEnvironment.getApplication(), new Coordinate2(0, 0));
        // Waiting past 350 ms lets the first step count.
        Thread.sleep(400);
        assertEquals(0.7, tracker.moveBy(0.7, 0).getX(), 1e-9);
        // The second step comes at once, inside 350 ms, so moveBy returns null and the position
        // stays at 0.7.
        assertNull(tracker.moveBy(0.7, 0));
        // a fix 10 m away moves the position 3 m towards it
        tracker.updatePosition(new Coordinate2(10.7, 0));
        // Moving 3 m of the 10 m gap is a 30% pull towards the new fix.
        assertEquals(3.7, tracker.getPosition().getX(), 1e-6);
    }
}
