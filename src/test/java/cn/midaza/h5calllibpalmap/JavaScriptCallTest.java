/*
 * Robolectric tests of the bridge from native sensors to a WebView page. JavaScriptCall registers
 * itself on the WebView as javaInterface. Its start and stop methods turn BLE scans and sensor
 * events into javascript: URLs loaded into that WebView, and the assertions compare the last
 * loaded URL. Bluetooth is enabled on the shadow adapter before each test, and scans are simulated
 * by calling every registered LE scan callback with a hand-built advertisement. A further test
 * drives BleController directly to check its uuid and distance filtering.
 */
package cn.midaza.h5calllibpalmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;

import cn.midaza.h5calllibpalmap.ble.BeaconInfo;
import cn.midaza.h5calllibpalmap.ble.engine.BleController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JavaScriptCallTest {
    /**
     * UUID that the bridge test asks for explicitly and that BleController is expected to use when
     * the start JSON names none.
     */
    static final String DEFAULT_UUID = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
    Context context;
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    /** An iBeacon advertisement: flags, then Apple's 0x02 0x15 frame. */
    static byte[] record(String uuid, int major, int minor, int measuredPower) {
        // Bytes 0–8 are the fixed header and 9–24 the 16 UUID bytes parsed from pairs of hex
        // digits. Major sits big-endian at 25–26, minor at 27–28, and measured power at 29. For
        // example, major 10001 = 0x2711 is stored as 0x27 then 0x11.
        byte[] r = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, r, 0, head.length);
        String hex = uuid.replace("-", "");
        for (int i = 0; i < 16; i++) {
            r[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        r[25] = (byte) (major >> 8); r[26] = (byte) major;
        r[27] = (byte) (minor >> 8); r[28] = (byte) minor;
        // The cast keeps the low 8 bits, so −59 is stored as the two's-complement byte 0xC5.
        r[29] = (byte) measuredPower;
        return r;
    }

    void scan(int rssi, byte[] record) {
        // Delivers the record to every callback currently registered on the shadow adapter, with
        // no device.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(null, rssi, record);
        }
    }

    @Test
    public void bleScanBecomesOnSearchBeaconAndStopStops() {
        WebView webView = new WebView(context);
        new JavaScriptCall(context, webView, 1);
        // The test talks to the instance the WebView holds under javaInterface, the one a page
        // would call.
        JavaScriptCall js = (JavaScriptCall) shadowOf(webView).getJavascriptInterface("javaInterface");

        js.nativeBLEStart("{\"uuid\":\"" + DEFAULT_UUID + "\"}");
        scan(-59, record(DEFAULT_UUID, 10001, 7, -59));
        // Advances the main looper by 1 s so any delivery queued for the page runs before the URL
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("javascript:onSearchBeacon([{\"uuid\":\"" + DEFAULT_UUID
                + "\",\"major\":10001,\"minor\":7,\"rssi\":-59,\"accuracy\":-59}])", shadowOf(webView).getLastLoadedUrl());

        js.nativeBLEStop();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)));
        // After stop, the test loads its own URL and idles 3 s; that URL must still be the last
        // one, so no later beacon call reached the page.
        webView.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void sensorsBecomeGyroAndRotationCalls() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        WebView webView = new WebView(context);
        JavaScriptCall js = new JavaScriptCall(context, webView, 1);

        js.nativeGyroAndAcceStart();
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{0f, 0f, 9.8f}).build());
        // Gyro reads all zeros because no gyroscope event was sent; every value is printed with
        // six decimals.
        assertEquals("javascript: onSearchGyroAndAcce({\"acce\":{\"x\":0.000000,\"y\":0.000000,\"z\":9.800000},"
                + "\"gyro\":{\"x\":0.000000,\"y\":0.000000,\"z\":0.000000}})", shadowOf(webView).getLastLoadedUrl());
        // the identity rotation: heading 0
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), new float[]{0f, 0f, 0f, 1f}).build());
        // The quaternion (0, 0, 0, 1) is no rotation, so the heading is 0.0.
        assertEquals("javascript: onRotation(0.0)", shadowOf(webView).getLastLoadedUrl());

        js.nativeGyroAndAcceStop();
        // Stopping must unregister every sensor listener.
        assertTrue(shadow.getListeners().isEmpty());
    }

    @Test
    public void bleControllerKeepsOnlyItsUuidWithinTenMetres() {
        BleController controller = new BleController(context);
        List<BeaconInfo> got = new ArrayList<>();
        controller.setOnBeaconScanListener(beacons -> got.addAll(beacons));
        String other = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";

        // no uuid given: the default one; the match ignores case
        assertTrue(controller.start("{}"));
        scan(-59, record(DEFAULT_UUID.toLowerCase(), 1, 1, -59)); // about 1 m
        scan(-90, record(DEFAULT_UUID, 1, 2, -59));               // about 23 m: dropped
        scan(-59, record(other, 1, 3, -59));                      // other uuid: dropped
        // Of the three scans, only the lowercase default-UUID beacon at rssi −59 passes, so one
        // beacon with minor 1 arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, got.size());
        assertEquals(1, got.get(0).minor);

        got.clear();
        // Calling start again with the other UUID replaces the filter, and now the default-UUID
        // beacon is the one dropped.
        assertTrue(controller.start("{\"uuid\":\"" + other + "\"}"));
        scan(-59, record(DEFAULT_UUID, 1, 1, -59));
        scan(-59, record(other, 1, 3, -59));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, got.size());
        assertEquals(3, got.get(0).minor);
        controller.stop();
    }
}
