/*
 * Drives IndoorNaviActivity under Robolectric and plays the AR engine's part from both ends. ar()
 * publishes the events the AR side would raise on the MyObservable singleton. ArSends, which setUp
 * puts into MessageConnection's static messageConnection field by reflection, records everything
 * the screen hands to the AR view. Each test opens the screen with open() and feeds it a route
 * with route(). It then raises LAST_AR_LOADOVER before any other AR event, because the route
 * reaches the AR view only after that event. tearDown ends every opened screen, clears the
 * injected connection, restores the static IndoorHomeActivity.routeMode and removes the downloaded
 * content package.
 */
package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import cn.garretix.MessageClient;
import cn.garretix.navi.ARNaviJNIHelper;
import cn.garretix.navi.PointD;
import cn.garretix.navi.PositionHolder;
import cn.garretix.navi.RouteMode;
import cn.garretix.navi.util.IndoorMapUtil;

import com.garretix.waicproject.R;
import com.midaza.outlinelibrary.bean.LocationBean;
import com.midaza.outlinelibrary.callback.OnLocationGetListener;
import com.midaza.outlinelibrary.location.PositioningManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import navigation.easyar.cn.arnavigationapp_android.common.bean.IndoorNaviStartEndInfo;
import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.common.ui.dialog.LoadingDialog;
import navigation.easyar.cn.arnavigationapp_android.common.util.ar.MessageConnection;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorNaviActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog.ARNaviguideDialog;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog.NaviTipsDialog;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.fragment.IndoorNaviFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import stubserver.StubServer;

/**
 * Jobs N3 N4 N6 S1 S3: the navigation screen's AR side. The engine's licence stays refused, so its part
 * is handed in from behind the check: the events GarreTixFragment would relay from the AR side go to
 * MyObservable, and what the screen gives the AR view is seen at the view's MessageConnection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorNaviArTest {
    /**
     * Start point in Mercator coordinates (startGps passes them to IndoorMapUtil.mercator2Gcj02).
     * The end point lies 30 further in x and 40 further in y, so it is 50 away in a straight line,
     * and route() turns the path at (START_X + 30, START_Y).
     */
    private static final double START_X = 13520000.0, START_Y = 3660000.0;
    /**
     * Where the screen is expected to store map-hall-a's downloaded content package. The second
     * test checks both the path handed to the AR view and the file's bytes against StubServer's
     * content-1.ezp, and tearDown deletes the file.
     */
    private static final File CONTENT = new File("/sdcard/garretix3d/occlient/armaps/1561400000000+content-1.ezp");

    /** The AR view's sends, as GarreTixFragment makes them. */
    static final class ArSends extends MessageConnection {
        /**
         * One entry per call, in call order: the kind first, then the arguments kept. The
         * MessageClient argument of every send is ignored.
         */
        final List<Object[]> sent = new ArrayList<>();

        @Override
        public void sendRoutePointsInfo(String routePoints, String animsJson, String directionSignJson, int routeMode, int terminalType, MessageClient mApp) {
            // Only the kind and the route mode are kept; the point, animation and sign JSON are
            // dropped. Tests can therefore check which mode reached the AR view, but not the
            // route's shape.
            sent.add(new Object[]{"route", routeMode});
        }

        @Override
        public void sendNorthAngel(float headingAngle, MessageClient mApp) {
            sent.add(new Object[]{"heading", headingAngle});
        }

        @Override
        public void correctPath(float dx, float dy, MessageClient mApp) {
            sent.add(new Object[]{"correct", dx, dy});
        }

        @Override
        public void sendNaviMapData(String mapID, float nodeId, float trajId, MessageClient mApp) {
            sent.add(new Object[]{"mapData", mapID, nodeId, trajId});
        }

        @Override
        public void loadMapTarget(String type, String path, String transform, String id, MessageClient mApp) {
            sent.add(new Object[]{"target", type, path, transform, id});
        }

        /**
         * Scans the whole list and keeps overwriting found, so it returns the most recent entry of
         * that kind, or null when there is none. Tests use null to assert that nothing of that
         * kind was sent. Example: after route, heading, route, last("route") gives the second
         * route entry.
         */
        Object[] last(String kind) {
            Object[] found = null;
            for (Object[] s : sent) {
                if (s[0].equals(kind)) found = s;
            }
            return found;
        }
    }

    /**
     * JUnit 4 builds a new test-class instance for each test method, so each test records into a
     * fresh list.
     */
    private final ArSends ar = new ArSends();
    /**
     * Every controller open() builds, so that close() can take each one through the rest of its
     * lifecycle.
     */
    private final List<ActivityController<IndoorNaviActivity>> screens = new ArrayList<>();
    /**
     * Recorded before the test so that tearDown removes CONTENT's parent folders only when /sdcard
     * did not exist beforehand.
     */
    private boolean sdcardWasThere;

    @Before
    public void setUp() throws Exception {
        sdcardWasThere = new File("/sdcard").exists();
        // Field.set with a null target works only on a static field. Setting it here, before any
        // screen opens, means sends that go through that field land in ar.sent.
        connection().set(null, ar);
    }

    /** Ends the open screens (and their sessions' nearby-map search). */
    private void close() {
        for (ActivityController<IndoorNaviActivity> screen : screens) {
            // setup() left each controller resumed, so it is paused and stopped before destroy, in
            // Android's lifecycle order.
            screen.pause().stop().destroy();
        }
        // Clearing matters because the second test calls close() itself and tearDown calls it
        // again; without it, the same screens would be destroyed twice.
        screens.clear();
    }

    @After
    public void tearDown() throws Exception {
        close();
        // Otherwise the static field would keep pointing at this test's recorder after the test
        // ends.
        connection().set(null, null);
        // The second test switches this static to RouteModeBySpatialMap. The other tests rely on
        // RouteModeByVIOGuide without setting it.
        IndoorHomeActivity.routeMode = RouteMode.RouteModeByVIOGuide;
        CONTENT.delete();
        if (!sdcardWasThere) {
            // Walks from CONTENT's folder up to, but not including, "/". File.delete fails on a
            // folder that is not empty, so only folders left empty are removed.
            for (File f = CONTENT.getParentFile(); f != null && !f.getPath().equals("/"); f = f.getParentFile()) f.delete();
        }
    }

    /**
     * The field is read reflectively and made accessible, so its Java access modifier does not
     * matter here.
     */
    private static Field connection() throws Exception {
        Field f = MessageConnection.class.getDeclaredField("messageConnection");
        f.setAccessible(true);
        return f;
    }

    /**
     * The tests check the outcome right after this call, so they rely on observers being notified
     * before notifyChange returns.
     */
    private static void ar(ObservEnum event, Object value) {
        MyObservable.getInstance().notifyChange(new ObservBean<>(event.getId(), value));
    }

    /** The navigation screen from the user at the start to an end point. */
    private IndoorNaviActivity open() {
        // The user's current indoor position and floor are set to the same point and floor as the
        // route's start below.
        PositionHolder.getInstance().currentIndoorPosition.modifyPosition(START_X, START_Y);
        PositionHolder.getInstance().currentIndoorPosition.modifyFloor("06EG02F04");
        IndoorNaviStartEndInfo info = new IndoorNaviStartEndInfo();
        info.setStart(new PointD(START_X, START_Y));
        info.setStartFloorId("06EG02F04");
        info.setEnd(new PointD(START_X + 30, START_Y + 40));
        info.setEndFloorId("06EG02F04");
        Application app = RuntimeEnvironment.getApplication();
        // The extra's key is the R.string.startendinfo string; IndoorSearchDestActivityTest reads
        // its result under the same key.
        Intent intent = new Intent(app, IndoorNaviActivity.class).putExtra(app.getString(R.string.startendinfo), info);
        // Robolectric's setup() runs create, start, postCreate, resume and visible, so the screen
        // is fully shown before any test step.
        ActivityController<IndoorNaviActivity> screen = Robolectric.buildActivity(IndoorNaviActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The 2D map plans a three-point route. */
    private static IndoorNaviActivity route(IndoorNaviActivity activity) {
        // The route is one L-shaped path: the start, then 30 along x, then 40 along y to the end
        // point that open() set. route() returns its argument, so calls can be chained as
        // route(open()).
        fragment(activity).onLinePoints("{\"points\":[[" + IndoorNaviActivityTest.point(START_X, START_Y) + ","
                + IndoorNaviActivityTest.point(START_X + 30, START_Y) + "," + IndoorNaviActivityTest.point(START_X + 30, START_Y + 40) + "]]}");
        return activity;
    }

    private static IndoorNaviFragment fragment(IndoorNaviActivity activity) {
        // Takes the first fragment of the support FragmentManager, so it relies on
        // IndoorNaviFragment being the first one added.
        return (IndoorNaviFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** The start point as a map's gps string ("[lng,lat]", WGS-84). */
    private static String startGps() {
        double[] lngLat = IndoorMapUtil.mercator2Gcj02(START_X, START_Y);
        // mercator2Gcj02's array is read as {lng, lat}, and the PointD passed to gcj02ToWgs84 is
        // built with the latitude in x and the longitude in y. The return line writes y before x,
        // which gives "[lng,lat]".
        PointD wgs = ARNaviJNIHelper.gcj02ToWgs84(new PointD(lngLat[1], lngLat[0]));
        return "[" + wgs.y + "," + wgs.x + "]";
    }

    @Test
    public void arLoadedStartsTheGuideWithTheRouteAndTheHeadingAndArrivalSetsTheEndResult() {
        // The orientation sensor is added to the shadow SensorManager before the screen opens, so
        // the screen finds it when it starts.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        IndoorNaviActivity activity = open();
        // the route is being calculated: its dialog stays up until the 2D map gives the route
        Dialog calculating = ShadowDialog.getLatestDialog();
        assertTrue(calculating instanceof LoadingDialog);
        assertTrue(calculating.isShowing());
        route(activity);
        assertFalse(calculating.isShowing());
        // Calculating the route alone sends nothing to the AR view; the route waits for the AR
        // side's load event.
        assertNull(ar.last("route"));

        // the AR side has loaded: the 2D guide hands its route on, and the session's route reaches the AR view
        ar(ObservEnum.LAST_AR_LOADOVER, null);
        assertEquals(RouteMode.RouteModeByVIOGuide, ar.last("route")[1]);

        // the compass heading goes to the AR view when its tracking starts
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{123.5f, -10f, 2f}).setTimestamp(1).build());
        ar(ObservEnum.GARRETIX_TRACK_START, null);
        // values[0] of a TYPE_ORIENTATION event is the azimuth in degrees. It is expected to
        // arrive exactly (delta 0), while the other two values play no part.
        assertEquals(123.5f, (float) ar.last("heading")[1], 0f);

        // An empty JSON object is enough for arrival here; nothing in its body is checked.
        fragment(activity).onNavEnd("{}");
        assertEquals(IndoorNaviFragment.NAVIEND_RESULTCODE, shadowOf(activity).getResultCode());
    }

    @Test
    public void foundMapCorrectsTheRouteAndItsContentReachesTheArView() throws Exception {
        // The content package below is fetched from StubServer, so it must be running before the
        // map is found.
        StubServer.start();
        route(open());
        ar(ObservEnum.LAST_AR_LOADOVER, null);
        // the AR side recognises map-hall-a at the start point: the user stands on its origin and is seen at (1.5, -2) in the AR frame
        ar(ObservEnum.A_Map_BeFound, new Object[]{0f, 0f, 1.5f, -2f, "map-hall-a", startGps()});
        Object[] correct = ar.last("correct");
        // With the user on the map's origin, the expected correction is the AR-frame place itself,
        // (1.5, -2), within 0.05.
        assertEquals(1.5f, (float) correct[1], 0.05f);
        assertEquals(-2f, (float) correct[2], 0.05f);

        // the map's content package comes from the AR content server and is handed to the AR view with its placement
        long until = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds of real time, idling the main looper every 10 ms so that work
        // posted to it runs. If no target arrives, target is null and the next line fails with a
        // NullPointerException.
        while (ar.last("target") == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Object[] target = ar.last("target");
        assertEquals("ezp", target[1]);
        assertEquals(CONTENT.getPath(), target[2]);
        // The transform JSON is also the assertion message, so a failure shows what was actually
        // sent.
        assertTrue((String) target[3], ((String) target[3]).contains("\"position\":[0,0,-2]"));
        assertEquals("map-hall-a", target[4]);
        assertArrayEquals(StubServer.data("ar/files/packages/content-1.ezp"), Files.readAllBytes(CONTENT.toPath()));

        // in the spatial-map route mode the map's place goes to the AR view in Mercator instead
        close();
        IndoorHomeActivity.routeMode = RouteMode.RouteModeBySpatialMap;
        // Clearing makes last() see only what the second screen sends.
        ar.sent.clear();
        route(open());
        ar(ObservEnum.LAST_AR_LOADOVER, null);
        ar(ObservEnum.A_Map_BeFound, new Object[]{0f, 0f, 1.5f, -2f, "map-hall-a", startGps()});
        Object[] mapData = ar.last("mapData");
        assertEquals("map-hall-a", mapData[1]);
        // nodeId and trajId carry the map's Mercator place as floats. Near 13,520,000 a float's
        // spacing is 1.0 (between 2^23 and 2^24), and near 3,660,000 it is 0.25, so a delta of 2
        // covers the rounding.
        assertEquals(START_X, (float) mapData[2], 2);
        assertEquals(START_Y, (float) mapData[3], 2);
        assertEquals(RouteMode.RouteModeBySpatialMap, ar.last("route")[1]);
        // In this mode, finding the map corrects nothing in the AR view.
        assertNull(ar.last("correct"));
    }

    @Test
    public void goodBeaconFixCorrectsTheRouteInTheArView() throws Exception {
        route(open());
        ar(ObservEnum.LAST_AR_LOADOVER, null);
        // Takes the listener held privately by the PositioningManager singleton, which the open
        // screen is expected to have set. Fixes are then fed to it directly rather than through
        // positioning.
        Field listener = PositioningManager.class.getDeclaredField("locationListener");
        listener.setAccessible(true);
        OnLocationGetListener positioning = (OnLocationGetListener) listener.get(PositioningManager.getInstance());
        LocationBean fix = new LocationBean();
        fix.setX(START_X);
        fix.setY(START_Y);
        // A score of 90 is well above the trust limit, so the first fix is refused only because
        // there is no AR-frame place yet.
        fix.setScore(90);
        // no place in the AR frame yet: nothing to correct
        positioning.locationGetListener(fix);
        assertNull(ar.last("correct"));

        // the AR side reports where it sees the user; a fix scored 78 or less is not trusted
        ar(ObservEnum.VIOPOSE_VALUE, new float[]{1.5f, 0.3f, -2f});
        fix.setScore(78);
        positioning.locationGetListener(fix);
        assertNull(ar.last("correct"));
        // 78 and 79 test both sides of the limit; the same fix object is reused with only its
        // score changed.
        fix.setScore(79);
        positioning.locationGetListener(fix);
        Object[] correct = ar.last("correct");
        assertEquals(1.5f, (float) correct[1], 0.05f);
        assertEquals(-2f, (float) correct[2], 0.05f);
    }

    @Test
    public void tipsWithoutArCoreAndTheArGuideWhenTheMapIsPackedUp() {
        IndoorNaviActivity activity = route(open());
        ar(ObservEnum.CHECK_ARCORE, 1);
        // A value of 1 raises no tips dialog, so the latest dialog is still whichever was shown
        // before.
        assertFalse(ShadowDialog.getLatestDialog() instanceof NaviTipsDialog);
        ar(ObservEnum.CHECK_ARCORE, 0);
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof NaviTipsDialog);
        assertTrue(tips.isShowing());
        // Tapping iKnow_ImageView dismisses the tips dialog.
        tips.findViewById(R.id.iKnow_ImageView).performClick();
        assertFalse(tips.isShowing());

        // Tapping packup_ImageView opens the AR guide dialog, and close_ImageView dismisses it.
        activity.findViewById(R.id.packup_ImageView).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof ARNaviguideDialog);
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.close_ImageView).performClick();
        assertFalse(guide.isShowing());
    }
}
