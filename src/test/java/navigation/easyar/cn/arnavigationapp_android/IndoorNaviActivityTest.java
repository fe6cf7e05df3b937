/*
 * Robolectric tests that start IndoorNaviActivity with an IndoorNaviStartEndInfo extra and drive
 * its IndoorNaviFragment the way the H5 map, positioning and the AR view would. Each test first
 * seeds the PositionHolder singleton with a position and floor. It then builds the activity, feeds
 * the fragment JSON route and progress callbacks or fires a floor report or observer event, and
 * checks the info panel, the latest dialog, the activity result or the registered sensor
 * listeners. PositionHolder, MyObservable and BeaconPositioner.floorGetListener are static or
 * singleton state shared across tests, and each test ends by pausing, stopping and destroying its
 * controller.
 */
package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import cn.garretix.navi.PointD;
import cn.garretix.navi.PositionHolder;

import com.garretix.waicproject.R;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;

import navigation.easyar.cn.arnavigationapp_android.common.bean.IndoorNaviStartEndInfo;
import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorNaviActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.fragment.IndoorNaviFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndoorNaviActivityTest {

    /**
     * Builds one route point as JSON on floor 06EG02F04 with empty action, category and pathType.
     * The coordinates go through Double.toString, so x = 13520000.0 is written as 1.352E7 while y
     * = 3660000.0 stays 3660000.0, and both are valid JSON numbers.
     */
    static String point(double x, double y) {
        return "{\"action\":\"\",\"category\":\"\",\"floorId\":\"06EG02F04\",\"pathType\":\"\",\"x\":" + x + ",\"y\":" + y + "}";
    }

    @Test
    public void routeProgressArrivalAndPauseReturns120() {
        // the located user (Mercator metres), as IndoorHomeActivity leaves it before starting
        PositionHolder.getInstance().currentIndoorPosition.modifyPosition(13520000.0, 3660000.0);
        PositionHolder.getInstance().currentIndoorPosition.modifyFloor("06EG02F04");
        IndoorNaviStartEndInfo info = new IndoorNaviStartEndInfo();
        info.setStart(new PointD(13520000.0, 3660000.0));
        info.setStartFloorId("06EG02F04");
        info.setEnd(new PointD(13520030.0, 3660040.0));
        info.setEndFloorId("06EG02F04");
        info.setDestName("Shop A");
        Application app = RuntimeEnvironment.getApplication();
        // The resource string startendinfo is the extra key, and the same key reads the info back
        // from the result intent further down.
        Intent intent = new Intent(app, IndoorNaviActivity.class).putExtra(app.getString(R.string.startendinfo), info);
        // setup() runs the activity through create, start and resume, so the fragment and its
        // views exist before the callbacks below.
        ActivityController<IndoorNaviActivity> controller = Robolectric.buildActivity(IndoorNaviActivity.class, intent).setup();
        IndoorNaviActivity activity = controller.get();
        // The navigation fragment is taken as the first fragment in the support manager.
        IndoorNaviFragment fragment = (IndoorNaviFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TextView panel = activity.findViewById(R.id.naviInfo_TextView);

        // the H5 map's route and progress callbacks
        fragment.onLinePoints("{\"points\":[[" + point(13520000.0, 3660000.0) + "," + point(13520030.0, 3660000.0)
                + "," + point(13520030.0, 3660040.0) + "]]}");
        fragment.onNavProcess("{\"distanceToEnd\":42.7,\"message\":\"go straight\"}");
        // The expected text passes 42 as a long, so the 42.7 metres must reach the panel as whole
        // metres cut down to 42, not rounded to 43.
        assertEquals(app.getString(R.string.naviinfo, 42L, "go straight"), panel.getText().toString());
        fragment.onNavEnd("{}");
        assertEquals(app.getString(R.string.arrived), panel.getText().toString());

        // leaving and coming back pauses the navigation: result 120 with the start/end info
        controller.pause().resume();
        assertEquals(120, shadowOf(activity).getResultCode());
        // The returned info is unparcelled from the result intent, so the destination name must
        // survive the round trip.
        IndoorNaviStartEndInfo back = shadowOf(activity).getResultIntent().getParcelableExtra(app.getString(R.string.startendinfo));
        assertEquals("Shop A", back.getDestName());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy(); // ends the session's nearby-map search
    }

    /** Navigation from the user's point on the given floor to a shop on 4F, as the indoor home starts it. */
    private static ActivityController<IndoorNaviActivity> startNavigation(String startFloor) {
        // The located floor is set to the start floor, so a test can begin on a different floor
        // from the 4F destination.
        PositionHolder.getInstance().currentIndoorPosition.modifyPosition(13520000.0, 3660000.0);
        PositionHolder.getInstance().currentIndoorPosition.modifyFloor(startFloor);
        IndoorNaviStartEndInfo info = new IndoorNaviStartEndInfo();
        info.setStart(new PointD(13520000.0, 3660000.0));
        info.setStartFloorId(startFloor);
        info.setEnd(new PointD(13520030.0, 3660040.0));
        info.setEndFloorId("06EG02F04");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, IndoorNaviActivity.class).putExtra(app.getString(R.string.startendinfo), info);
        return Robolectric.buildActivity(IndoorNaviActivity.class, intent).setup();
    }

    /** N3: a route, then a new route with no points: the AR view's start signal starts nothing. */
    @Test
    public void emptyNewRouteStartsNoNavigation() {
        ActivityController<IndoorNaviActivity> controller = startNavigation("06EG02F04");
        IndoorNaviFragment fragment = (IndoorNaviFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        TextView panel = controller.get().findViewById(R.id.naviInfo_TextView);
        String before = panel.getText().toString();

        // A two-point route arrives first, then a route whose points array is empty replaces it.
        fragment.onLinePoints("{\"points\":[[" + point(13520000.0, 3660000.0) + "," + point(13520030.0, 3660040.0) + "]]}");
        fragment.onLinePoints("{\"points\":[]}");
        // LAST_AR_LOADOVER with a null payload stands for the AR view finishing loading, which
        // would otherwise start navigation along the current route.
        MyObservable.getInstance().notifyChange(new ObservBean(ObservEnum.LAST_AR_LOADOVER.getId(), null));
        // An unchanged panel shows that the empty route started no guidance.
        assertEquals(before, panel.getText().toString());
        controller.pause().stop().destroy();
    }

    /** N3: on the way from 5F to a shop on 4F, positioning's first floor report (4F) shows the floor-change tip. */
    @Test
    public void firstFloorChangeShowsTheTip() {
        ActivityController<IndoorNaviActivity> controller = startNavigation("06EG02F05");
        IndoorNaviFragment fragment = (IndoorNaviFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // a route over two floors: to the lift on 5F, then on 4F
        fragment.onLinePoints("{\"points\":[[" + point(13520000.0, 3660000.0).replace("F04", "F05") + "," + point(13520030.0, 3660000.0).replace("F04", "F05")
                + "],[" + point(13520030.0, 3660000.0) + "," + point(13520030.0, 3660040.0) + "]]}");

        // The two inner arrays are per-floor segments: replace("F04", "F05") moves the first
        // segment's points to 06EG02F05. The static floor listener is then called directly as
        // positioning would, reporting 4F.
        BeaconPositioner.floorGetListener.floorGetListener("06EG02F04");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // android.R.id.message is the message view of a platform alert dialog, so the tip is
        // checked by its text.
        assertEquals(controller.get().getString(R.string.newfloortips), ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        controller.pause().stop().destroy();
    }

    /** N3: the H5 map's heading listener leaves the sensor while the screen is paused and comes back on resume. */
    @Test
    public void pausedScreenLeavesTheHeadingSensor() {
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        // The shadow sensor manager has no sensors until one is added, so an orientation sensor is
        // registered here for the listeners to attach to.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        ActivityController<IndoorNaviActivity> controller = startNavigation("06EG02F04");
        assertEquals(2, sensors.getListeners().size()); // the screen's compass and the H5 map's
        controller.pause();
        // An empty list after pause means both the screen's compass and the map's heading listener
        // unregister.
        assertTrue(sensors.getListeners().isEmpty());
        controller.resume();
        // Resuming registers both listeners again, back to two.
        assertEquals(2, sensors.getListeners().size());
        controller.pause().stop().destroy();
    }
}
