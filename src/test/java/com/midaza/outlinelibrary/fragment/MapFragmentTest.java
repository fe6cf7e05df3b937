/*
 * Robolectric tests that build an activity holding a MapLayout, take its MapFragment for floor
 * 06EG02F05 and drive navigation against a stub server. Stops are picked from the floor's road-net
 * nodes, and positioning fixes are handed straight to PositioningManager's listener. A GlHost
 * wrapping the map view is settled after each step. Assertions read the number of route lines
 * GlHost reports, the stop list, the arrival view and the deviation label. One test removes the
 * route planner by reflection to force a failed replan, and the last checks the price on a reused
 * product card.
 */
package com.midaza.outlinelibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.midaza.gl.utils.TextResourceReader;
import com.midaza.outlinelibrary.GlHost;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.NaviBean;
import com.midaza.outlinelibrary.location.PositioningManager;
import com.midaza.outlinelibrary.marker.SingleProductItemView;
import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.listener.PositioningListener;
import com.midaza.outlinelibrary.view.MapLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** O2: MapFragment routes to a point and through stops, draws the lines, follows the user and arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapFragmentTest {

    /**
     * Every stop, fix and road-net node is on this floor, and the fragment is looked up under this
     * tag.
     */
    private static final String FLOOR = "06EG02F05";
    private AppCompatActivity activity;
    private MapFragment fragment;
    private GlHost gl;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Road-net nodes of the floor, as [x, y]. */
    private List<double[]> nodes() throws Exception {
        // Keeps only Point features whose properties.level is this floor, in file order, so the
        // node indices the tests use follow that order.
        JSONArray features = new JSONObject(TextResourceReader.readTextFileFromAssets(activity, "localMap/06EG02_RoadNet.json")).getJSONArray("features");
        List<double[]> nodes = new ArrayList<>();
        for (int i = 0; i < features.length(); i++) {
            JSONObject f = features.getJSONObject(i);
            if (FLOOR.equals(f.getJSONObject("properties").optString("level")) && "Point".equals(f.getJSONObject("geometry").getString("type"))) {
                JSONArray xy = f.getJSONObject("geometry").getJSONArray("coordinates");
                nodes.add(new double[]{xy.getDouble(0), xy.getDouble(1)});
            }
        }
        return nodes;
    }

    private static NaviBean stop(double[] xy) {
        NaviBean bean = new NaviBean();
        bean.setX(xy[0]);
        bean.setY(xy[1]);
        bean.setFloorId(FLOOR);
        bean.setName("stop");
        return bean;
    }

    /** A located fix from the positioning engine, at xy. */
    private void fix(double[] xy) throws Exception {
        fix(xy, "InertialTriangleOrign");
    }

    /** A fix of the given type (located, or dead reckoned: "Inertial") at xy. */
    private void fix(double[] xy, String type) throws Exception {
        Position position = new Position(xy[0], xy[1], FLOOR);
        position.setType(type);
        position.setTrust(1);
        // The engine-side listener is a private field of the singleton, so it is reached by
        // reflection and called directly with the fix.
        Field engineSide = PositioningManager.class.getDeclaredField("positioningListener");
        engineSide.setAccessible(true);
        ((PositioningListener) engineSide.get(PositioningManager.getInstance())).onPositioningResult(position);
        gl.settle();
    }

    private void start() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The AppCompat theme has to be set before setup creates the activity.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        // An orientation sensor is registered so the compass event sent below has a sensor to come
        // from.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // the map as the indoor home holds it: MapLayout shows the first floor in its MapFragment
        MapLayout layout = new MapLayout(activity);
        activity.setContentView(layout);
        // as its inflater would
        Method inflated = View.class.getDeclaredMethod("onFinishInflate");
        inflated.setAccessible(true);
        inflated.invoke(layout);
        // Idling the main looper runs pending work, after which the fragment can be found by its
        // floor tag.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (MapFragment) activity.getSupportFragmentManager().findFragmentByTag(FLOOR);
        gl = new GlHost(fragment.getmMidaza().getMapView());
        gl.surfaceReady();
        // the beacons' floor vote
        BeaconPositioner.getInstance().floorId = FLOOR;
        // the phone's compass
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[]{90, 0, 0}).build());
        gl.settle();
    }

    private void waitForRoute() throws Exception {
        // Settles at most 30 times and stops as soon as a route line exists. It never fails by
        // itself, so callers assert the line count.
        for (int i = 0; i < 30 && gl.routeLines() == 0; i++) {
            gl.settle();
        }
    }

    /** Navigation from node 0 through the stops at nodes 8 and 1, once its route is drawn. */
    private List<double[]> startTwoStopRoute() throws Exception {
        start();
        List<double[]> nodes = nodes();
        ArrayList<NaviBean> stops = new ArrayList<>();
        stops.add(stop(nodes.get(8)));
        stops.add(stop(nodes.get(1)));
        // Stops are passed as node 8 and then node 1; the route test expects node 1 to be reached
        // first.
        fragment.startNavigation("{}", "{}", "{}", 0, stops);
        fix(nodes.get(0));
        // The fix at node 0 is delivered before btn_cash is clicked.
        fragment.getView().findViewById(R.id.btn_cash).performClick();
        waitForRoute();
        return nodes;
    }

    @Test
    public void routeToAPointThenFollowTheUser() throws Exception {
        start();
        List<double[]> nodes = nodes();
        ArrayList<NaviBean> stops = new ArrayList<>();
        stops.add(stop(nodes.get(8)));
        fragment.startNavigation("{}", "{}", "{}", 0, stops);
        fix(nodes.get(0));
        fragment.getView().findViewById(R.id.btn_cash).performClick();
        waitForRoute();
        // every leg as line3, the first again as line1
        assertTrue(gl.routeLines() >= 2);

        // each later fix is matched against the route: three dead-reckoned ones far from it ask
        // for a new route from there, which then follows the user again
        double[] off = {nodes.get(0)[0], nodes.get(0)[1] + 20};
        // The scan_beacon_size view serves as the deviation readout.
        TextView deviation = fragment.getView().findViewById(R.id.scan_beacon_size);
        // Three dead-reckoned fixes 20 m north of node 0 must leave both counters at 0; the
        // fourth, after a settle, must move them to 1,1.
        for (int i = 0; i < 3; i++) {
            fix(off, "Inertial");
        }
        // The failure message carries the label's actual text so the counters show when the check
        // fails.
        assertTrue(deviation.getText().toString(), deviation.getText().toString().startsWith("大于3.5米:0,0"));
        gl.settle();
        fix(off, "Inertial");
        assertTrue(deviation.getText().toString(), deviation.getText().toString().startsWith("大于3.5米:1,1"));

        // a fix on the stop: arrived, the navigation ends and its lines go
        fix(nodes.get(8));
        // Arrival must show nav_over_view and remove every route line.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.nav_over_view).getVisibility());
        assertEquals(0, gl.routeLines());
    }

    @Test
    public void routeThroughStops() throws Exception {
        List<double[]> nodes = startTwoStopRoute();
        assertTrue(gl.routeLines() >= 2);
        RecyclerView list = fragment.getView().findViewById(R.id.list_comd);
        // One card per stop still to visit.
        assertEquals(2, list.getAdapter().getItemCount());

        // the nearer stop first: arrived there, the route goes on to the other, then ends
        fix(nodes.get(1));
        // Waits up to 30 settles for the reached stop to leave the list.
        for (int i = 0; i < 30 && list.getAdapter().getItemCount() != 1; i++) {
            gl.settle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        // With one stop left, the arrival view stays hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.nav_over_view).getVisibility());
        fix(nodes.get(8));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.nav_over_view).getVisibility());
        assertEquals(0, gl.routeLines());
    }

    @Test
    public void aReplanThatFailsAtAStopIsAskedForAgain() throws Exception {
        List<double[]> nodes = startTwoStopRoute();
        // the planner is not there for the replan at the first stop
        Field managed = MapFragment.class.getDeclaredField("navigateManager");
        managed.setAccessible(true);
        Field routes = managed.get(fragment).getClass().getDeclaredField("requestManager");
        routes.setAccessible(true);
        Object operate = routes.get(managed.get(fragment));
        Field router = operate.getClass().getDeclaredField("router");
        router.setAccessible(true);
        Object planner = router.get(operate);
        router.set(operate, null);
        fix(nodes.get(1));
        router.set(operate, planner);
        RecyclerView list = fragment.getView().findViewById(R.id.list_comd);
        // The reached stop leaves the list even though its replan failed.
        assertEquals(1, list.getAdapter().getItemCount());

        // the next fix there asks again for the other stop, which is then reached
        fix(nodes.get(1));
        gl.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        fix(nodes.get(8));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.nav_over_view).getVisibility());
    }

    @Test
    public void aReusedCardShowsThePriceOfItsNewStop() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        SingleProductItemView card = new SingleProductItemView(controller.setup().get());
        // The card is first bound to an unpriced stop and then reused for a priced one. The second
        // binding must show the price view and print 3.5 with two decimals.
        card.setNaviBeans(stop(new double[]{0, 0}));
        NaviBean priced = stop(new double[]{0, 0});
        priced.setPrice(3.5);
        card.setNaviBeans(priced);
        TextView price = card.findViewById(R.id.goods_price);
        assertEquals(View.VISIBLE, price.getVisibility());
        assertEquals("$3.50", price.getText().toString());
    }
}
