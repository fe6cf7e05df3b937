/*
 * Drives the whole positioning path end to end against StubServer. It adds fake accelerometer and
 * magnetometer sensors, hooks lists onto MapLayout's static floor and location listeners, starts
 * positioning with PostionInit.init, and then waits for the static data in MidazaPositioning and
 * FingerConfig to load. Three identical ranging scans are pushed straight into the
 * BeaconPositioner singleton, and only the third yields a floor report and a scored fix. A compass
 * reading followed by one accelerometer peak then yields a second fix one step east of the first.
 */
package com.midaza.outlinelibrary.positionsdk.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.midaza.outlinelibrary.bean.LocationBean;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerConfig;
import com.midaza.outlinelibrary.utils.PostionInit;
import com.midaza.outlinelibrary.view.MapLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

/**
 * O4 as the indoor map starts it (PostionInit.init, from MapInit): data from the positioning
 * servers, AltBeacon ranging -> floor vote -> map-point fix -> scored location at MapLayout's
 * listener, then a step along the compass heading moves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PositioningPipelineTest {

    /**
     * The ranging region and every beacon built here share this proximity UUID, and
     * PositioningRulesTest reuses it.
     */
    static final String UUID = "AB8190D5-D11E-4941-ACC4-42F30510B408";

    /**
     * Major and minor are passed as decimal strings, so 0x2746 becomes "10054". The fixed transmit
     * power of -59 matches the 59 that PositioningRulesTest.ranged uses for distances.
     */
    static Beacon beacon(int major, int minor, int rssi) {
        return new Beacon.Builder().setId1(UUID).setId2(String.valueOf(major)).setId3(String.valueOf(minor))
                .setRssi(rssi).setTxPower(-59).build();
    }

    /**
     * Polls the condition up to 200 times, 25 ms apart (about 5 s), then asserts it once more, so
     * a timeout fails on the latest state instead of hanging.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void rangedBeaconsBecomeAScoredLocationThatAStepMoves() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        final List<String> floors = new ArrayList<>();
        final List<LocationBean> fixes = new ArrayList<>();
        // Both listeners are static on MapLayout, so the engine can report without a MapLayout
        // instance; the method references append every report in order.
        MapLayout.setStaticOnFloorGetListener(floors::add);
        MapLayout.setOnLocationGetListener(fixes::add);

        PostionInit.init(app, 0);
        // floors, map points, minor->floor and the floor's fingerprints (a 2 m grid over 20 x 10 m)
        await(() -> MidazaPositioning.mPoints != null && MidazaPositioning.mPoints.length() == 10
                && MidazaPositioning.buidBeacons.size() == 10 && MidazaPositioning.allFloordata.size() == 2
                && MidazaPositioning.getmFingers() != null && MidazaPositioning.getmFingers().getFloors().size() == 66);
        // Once loading is done, the fingerprint floor is 06EG02F05, and the minor-to-floor map is
        // keyed by the minor as a string, here 401 on the other floor.
        assertEquals("06EG02F05", FingerConfig.floorId);
        assertEquals("06EG02F04", MidazaPositioning.buidBeacons.get("401"));

        // 501, 502, 504 at (10,10), (20,10), (10,20) from the floor map's corner; a beacon of the other building is dropped
        Region region = new Region("exampleRangingUniqueId", Identifier.parse(UUID), null, null);
        for (int scan = 0; scan < 3; scan++) {
            // Major 0x2746 is 10054. The fourth beacon uses major 0x2747 and the strongest rssi,
            // yet it must change neither the floor nor the fix.
            BeaconPositioner.getInstance().didRangeBeaconsInRegion(Arrays.asList(beacon(0x2746, 501, -66),
                    beacon(0x2746, 502, -68), beacon(0x2746, 504, -70), beacon(0x2747, 101, -55)), region);
            // the first two scans only warm up
            assertEquals(scan == 2 ? 1 : 0, fixes.size());
        }
        // Three scans leave a single floor entry, so the floor is reported once and not again with
        // every fix.
        assertEquals(Arrays.asList("06EG02F05"), floors);
        LocationBean fix = fixes.get(0);
        // The fix is only required to lie inside a 5 m by 5 m window on each axis of the map
        // coordinates.
        assertTrue(fix.getX() > 13524010 && fix.getX() < 13524015 && fix.getY() > 3657010 && fix.getY() < 3657015);
        // three points: 9, mean rssi -68: +16 and trust 16/20; the first fix adds 70 x trust
        assertEquals(9 + 16 + 70 * 0.8, fix.getScore(), 1e-9);

        // the engine takes an inertial fix only 400 ms after the last one it took
        Thread.sleep(400);
        // lying flat with the top towards east, then one accelerometer peak
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{-20, 0, -40}).build(), magnetometer);
        // The magnitudes dip below gravity to 8, rise to a single maximum of 11 and fall back to
        // 10; the fix count asserted next shows this is read as exactly one step.
        for (float magnitude : new float[]{9.8f, 8f, 9f, 10f, 11f, 10f}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, magnitude}).build(), accelerometer);
        }
        assertEquals(2, fixes.size());
        LocationBean moved = fixes.get(1);
        // A 0.7 m step towards east adds to x and leaves y unchanged, so east maps to positive x
        // here.
        assertEquals(fix.getX() + 0.7, moved.getX(), 1e-6);
        assertEquals(fix.getY(), moved.getY(), 1e-6);
        // 0.7 m from the fix: 70 x trust
        assertEquals(70 * 0.8, moved.getScore(), 1e-6);
    }
}
