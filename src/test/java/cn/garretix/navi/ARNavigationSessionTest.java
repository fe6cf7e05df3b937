/*
 * Tests drive an ARNavigationSession whose callback interface is replaced by a recording proxy,
 * and the assertions look each callback up by method name. The proxy stores every callback as an
 * array: the method name comes first, followed by the arguments. Setup places the indoor position
 * at the start point on floor 05NU02F01, starts the indoor session and attaches a
 * MapVendorAdapter, so routes pushed through the adapter come out as session callbacks. Route
 * points are built in metres east and north of the start and converted to GCJ-02 and then to
 * Mercator. The assertions read the plan back in the same local metres. The session is cancelled
 * after each test.
 */
package cn.garretix.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;
import android.util.Pair;

import cn.garretix.navi.occlient.map.MapData;
import cn.garretix.navi.occlient.map.TargetData;
import cn.garretix.navi.util.IndoorMapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job S1: an ARNavigationSession fed by its MapVendorAdapter, as the navigation screens use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARNavigationSessionTest {
    /**
     * M_PER_DEG_LAT is the length of one degree on a sphere of radius 6378137 m, about 111319.49
     * m; LAT and LNG are the start point.
     */
    private static final double LAT = 39.917, LNG = 116.397, M_PER_DEG_LAT = 6378137 * Math.PI / 180;

    /**
     * Both the proxy and the resume test's polling loop lock this list before touching it.
     */
    private final List<Object[]> calls = new ArrayList<>();
    private final ARNavigationSession session = new ARNavigationSession();
    private final MapVendorAdapter adapter = new MapVendorAdapter();

    /** GCJ-02 [lng, lat] of a point east/north metres from the start. */
    private static double[] at(double east, double north) {
        // A degree of longitude shrinks by cos(latitude), about 0.767 at 39.917°. So 30 m east
        // adds 30 / (111319.49 × 0.767) ≈ 0.000351° of longitude.
        return new double[] {LNG + east / (M_PER_DEG_LAT * Math.cos(Math.toRadians(LAT))), LAT + north / M_PER_DEG_LAT};
    }

    private static IndoorNaviPoint turnPoint(double east, double north) {
        double[] g = at(east, north);
        // Route points are handed over as Mercator metres written as strings, all on the start's
        // floor.
        double[] m = IndoorMapUtil.gcj02ToMercator(g[0], g[1]);
        IndoorNaviPoint p = new IndoorNaviPoint();
        p.setX(String.valueOf(m[0]));
        p.setY(String.valueOf(m[1]));
        p.setFloorId("05NU02F01");
        return p;
    }

    @Before
    public void startIndoor() {
        double[] start = IndoorMapUtil.gcj02ToMercator(LNG, LAT);
        PositionHolder.getInstance().currentIndoorPosition.modifyPosition(start[0], start[1]);
        PositionHolder.getInstance().currentIndoorPosition.modifyFloor("05NU02F01");
        // The proxy answers every callback with null, so it can only stand in for callbacks that
        // return void or an object type.
        session.iarNavigationSession = (IARNavigationSession) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {IARNavigationSession.class},
                (proxy, method, args) -> {
                    // Slot 0 holds the method name, so argument n of a callback is read at index
                    // n.
                    Object[] call = new Object[args.length + 1];
                    call[0] = method.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    synchronized (calls) {
                        calls.add(call);
                    }
                    return null;
                });
        session.startIndoor(null);
        session.setMapVendorAdaptor(adapter);
    }

    @After
    public void cancel() {
        session.cancel();
    }

    /**
     * Returns the single recorded call of that name. It fails when the call was never made or was
     * made twice, so each use checks that the callback fired exactly once.
     */
    private Object[] only(String name) {
        Object[] found = null;
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                assertTrue("called twice: " + name, found == null);
                found = call;
            }
        }
        assertNotNull("not called: " + name, found);
        return found;
    }

    @Test
    public void plannedRouteBecomesAnimationsAndDirectionSigns() throws Exception {
        ArrayList<IndoorNaviPoint> route = new ArrayList<>(Arrays.asList(turnPoint(0, 0), turnPoint(30, 0), turnPoint(30, 20)));
        // The route runs 30 m east and then 20 m north: 50 m in all, with one corner.
        adapter.notifyRouteSetChanged(route, 3);

        Object[] planned = only("onNaviPathPlaned");
        ArrayList<?> points = (ArrayList<?>) planned[1];
        assertEquals(3, points.size());
        // Planned points come back as metres from the start, so the corner must read (30, 0) and
        // the end (30, 20), within 5 cm after the round trip through degrees and Mercator.
        PointF corner = (PointF) points.get(1), end = (PointF) points.get(2);
        assertEquals(30, corner.x, 0.05);
        assertEquals(0, corner.y, 0.05);
        assertEquals(30, end.x, 0.05);
        assertEquals(20, end.y, 0.05);
        // Argument 5 is the route mode and argument 6 echoes the 3 passed to
        // notifyRouteSetChanged.
        assertEquals(RouteMode.RouteModeByVIOGuide, planned[5]);
        assertEquals(3, planned[6]);

        // 50 m in the guide mode's 10 m animations; the first heads east (bearing 90)
        JSONArray anims = new JSONObject((String) planned[3]).getJSONArray("anims");
        // 50 m cut into 10 m steps gives 5 animations.
        assertEquals(5, anims.length());
        JSONObject first = anims.getJSONObject(0).getJSONArray("anim").getJSONObject(0);
        assertEquals(90, first.getDouble("angle"), 0.1);
        assertEquals(10, first.getDouble("distance"), 0.05);
        // one sign, a left turn at the corner
        JSONArray signs = new JSONObject((String) planned[4]).getJSONArray("directionSign");
        assertEquals(1, signs.length());
        // Turning from heading east to heading north is a left turn, compared by the enum's
        // ordinal.
        assertEquals(NaviTurnType.NaviIconTypeLeft.ordinal(), signs.getJSONObject(0).getInt("turn"));
        assertEquals(30, signs.getJSONObject(0).getJSONObject("position").getDouble("x"), 0.05);
    }

    @Test
    public void foundMapsReachTheListener() throws Exception {
        adapter.notifyRouteSetChanged(new ArrayList<>(Arrays.asList(turnPoint(0, 0), turnPoint(30, 0), turnPoint(30, 20))), 0);

        // a map recognised at the corner: the user stands on its origin, the AR frame sees them at (28, 1)
        double[] g = at(30, 0);
        // The GCJ-02 corner is converted to WGS-84. This PointD holds latitude in x and longitude
        // in y, so gps lists longitude first.
        PointD cornerWgs = ARNaviJNIHelper.gcj02ToWgs84(new PointD(g[1], g[0]));
        String[] gps = {String.valueOf(cornerWgs.y), String.valueOf(cornerWgs.x)};
        session.notifyMapFound("map-hall-a", gps, 0, 0, 28, 1);
        Object[] found = only("onMapFound");
        assertEquals("map-hall-a", found[1]);
        // The expected offset is where the AR frame sees the user minus the map's local position:
        // 28 − 30 = −2 and 1 − 0 = 1.
        assertEquals(-2f, (float) found[2], 0.05);
        assertEquals(1f, (float) found[3], 0.05);

        // in the spatial-map mode the map's position goes out in Mercator
        session.setCurrentRouteMode(RouteMode.RouteModeBySpatialMap);
        session.notifyNaviMapFound("map-hall-a", gps);
        Object[] navi = only("onNaviMapFound");
        double[] mercator = IndoorMapUtil.gcj02ToMercator(g[0], g[1]);
        // The tolerance is 1 m because the values come back as floats, and near 1.3e7 a float
        // resolves only about 1 m.
        assertEquals(mercator[0], (float) navi[2], 1);
        assertEquals(mercator[1], (float) navi[3], 1);

        // nearby maps: only the active ones, each with its offset from the user
        MapData active = MapData.fromJsonObject(new JSONObject().put("mapId", "a").put("status", "active")
                .put("gps", "[" + cornerWgs.y + "," + cornerWgs.x + "]"));
        MapData inactive = MapData.fromJsonObject(new JSONObject().put("mapId", "b").put("status", "inactive")
                .put("gps", "[" + cornerWgs.y + "," + cornerWgs.x + "]"));
        // Only the active map is announced for download. Its getOther() carries its offset from
        // the user at the start, (30, 0) metres.
        session.notifyMapsSearch(Arrays.asList(active, inactive));
        Object[] download = only("onMapTargetWillDownload");
        assertEquals(active, download[1]);
        Pair<?, ?> offset = (Pair<?, ?>) active.getOther();
        assertEquals(30f, (float) offset.first, 0.05);
        assertEquals(0f, (float) offset.second, 0.05);

        // The call with a null target must not fire; otherwise only() would fail on the second
        // call.
        session.notifyMapTarget("target-1", null);
        session.notifyMapTarget("target-1", new TargetData());
        assertEquals("target-1", only("onMapContentWillDownload")[1]);
    }

    @Test
    public void spatialMapRouteRectifiesFromItsFirstTurnPoint() {
        session.setCurrentRouteMode(RouteMode.RouteModeBySpatialMap);
        adapter.notifyRouteSetChanged(new ArrayList<>(Arrays.asList(turnPoint(0, 0), turnPoint(30, 0), turnPoint(30, 20))), 0);
        // a beacon fix at the end while the AR frame sees the user at (28, 21)
        double[] g = at(30, 20);
        // A beacon fix at (30, 20) against an AR position of (28, 21) gives the offset (−2, 1).
        PointD offset = session.rectifyDeviationSimple(new PointD(g[1], g[0]), new PointD(28, 21));
        assertEquals(-2, offset.x, 0.05);
        assertEquals(1, offset.y, 0.05);
    }

    @Test
    public void resumedSessionSearchesForNearbyMaps() throws Exception {
        session.resume();
        // Polls for up to 6 s for the first callback, dropping the lock between checks so the
        // proxy can record into the list.
        long until = System.currentTimeMillis() + 6000;
        while (System.currentTimeMillis() < until) {
            synchronized (calls) {
                if (!calls.isEmpty()) break;
            }
            Thread.sleep(50);
        }
        session.pause();
        Object[] search = only("onSearchMapNearby");
        PointD wgs = (PointD) search[1];
        // The search position is reported in WGS-84. Converting it back must give the start within
        // 1e-7 degrees (about 1 cm), with latitude in x.
        PointD back = ARNaviJNIHelper.wgs84ToGcj02(wgs);
        assertEquals(LAT, back.x, 1e-7);
        assertEquals(LNG, back.y, 1e-7);
        assertEquals("05NU02F01", search[2]);
    }
}
