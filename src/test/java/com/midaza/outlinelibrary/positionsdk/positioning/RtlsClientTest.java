/*
 * Builds the JSON report for three scanned beacons with BeaconJsonBuilder and posts it to
 * StubServer with HttpPositionClient. It then waits for the callback and parses the answer with
 * Position. Callbacks run through the main looper, so the test idles it while waiting. The
 * report's first entry must carry the beacon's major and minor, and the answer must give the floor
 * and map coordinates for the two known beacons.
 */
package com.midaza.outlinelibrary.positionsdk.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.network.PositionCallback;
import com.midaza.outlinelibrary.positionsdk.positioning.network.http.HttpPositionClient;
import com.midaza.outlinelibrary.positionsdk.positioning.util.BeaconJsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The RTLS pipeline's sending side: scanned beacons -> JSON report -> POST -> position answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtlsClientTest {

    /**
     * Only major, minor and rssi are set; unlike PositioningRulesTest.ranged, the distance is left
     * unset.
     */
    static BeaconInfo2 beacon(int major, int minor, int rssi) {
        BeaconInfo2 b = new BeaconInfo2();
        b.setMajor(major);
        b.setMinor(minor);
        b.setRssi(rssi);
        return b;
    }

    @Test
    public void postsScannedBeaconsAndDeliversTheServersPosition() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // a device answers Settings.System "android_id" from Settings.Secure; Robolectric's store does not
        Settings.System.putString(app.getContentResolver(), "android_id", "5a1b2c3d4e5f6a7b");
        List<BeaconInfo2> scan = new ArrayList<>();
        // two equally strong beacons of floor 06EG02F05 10 m apart on the map, one unknown
        scan.add(beacon(0x2746, 501, -65));
        scan.add(beacon(0x2746, 502, -65));
        // Minor 999 is included in the report even though it matches no known map point.
        scan.add(beacon(0x2746, 999, -50));
        String report = BeaconJsonBuilder.buildJsonString(scan, app);
        // Each entry's mac is "major:minor" in decimal, so 0x2746 and 501 become "10054:501".
        assertEquals("10054:501", new JSONObject(report).getJSONArray("ble").getJSONObject(0).getString("mac"));

        // A one-element array lets the anonymous callback store its result, because inner classes
        // can only capture effectively final locals.
        final String[] answer = new String[1];
        HttpPositionClient client = new HttpPositionClient();
        client.init(app);
        client.setCallback(new PositionCallback() {
            @Override
            public void onSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onError() {
                answer[0] = "error";
            }
        });
        client.send(report);
        // Polls up to 100 times at 50 ms intervals (about 5 s); idling the main looper runs any
        // callback the client posted there.
        for (int i = 0; i < 100 && answer[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(answer[0]);
        // read as MidazaPositioning reads it
        Position position = new Position(answer[0]);
        assertEquals("06EG02F05", position.getFloorId());
        assertEquals(13524015.0, position.getX(), 1e-6);
        assertEquals(3657010.0, position.getY(), 1e-6);
    }
}
