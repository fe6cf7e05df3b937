/*
 * Builds an H5View inside a Robolectric activity and inspects its WebView through the shadow.
 * Native calls must show up as the last evaluated javascript: string. The object registered as
 * "javaInterface" is called directly, the way the page would call it. Each result callback appends
 * a tagged string to heard, so one list records the order and kind of every callback. The route
 * tests check how nativeRoutesHandle groups segments into per-floor point lists with turn actions.
 */
package com.midaza.outlinelibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.midaza.outlinelibrary.bean.H5LineResultBean;
import com.midaza.outlinelibrary.listerer.H5ResultListener;
import com.midaza.outlinelibrary.utils.H5CallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** O3: the H5 map bridge, native -> page (javascript: calls) and page -> native (javaInterface). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class H5ViewTest {

    private H5View view;
    private ShadowWebView page;
    /**
     * Entries are tagged with prefixes ("loaded", "process ", "replan " and so on), and "error"
     * drops the message. Line points are stored as bare JSON so Gson can read them back.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new H5View(activity);
        // The view is built in code rather than inflated, so onFinishInflate is called by hand
        // before its web view is read.
        view.onFinishInflate();
        page = shadowOf((WebView) view.getmX5WebView().getView());
        view.setOnResultListener(new H5ResultListener() {
            public void onMapLoadSucess() { heard.add("loaded"); }
            public void onNavProcess(String json) { heard.add("process " + json); }
            public void onLinePoints(String json) { heard.add(json); }
            public void onNavDeviate(String json) { heard.add("deviate " + json); }
            public void onNavReplan(String json) { heard.add("replan " + json); }
            public void onNavEnd(String json) { heard.add("end " + json); }
            public void error(String message) { heard.add("error"); }
        });
    }

    /**
     * Idles the main looper first, so a javascript call posted there has run before the shadow is
     * read.
     */
    private String lastCall() {
        shadowOf(Looper.getMainLooper()).idle();
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void nativeCallsReachThePageFunctions() {
        assertEquals("https://map-host.example/office-native/index.html#/map", page.getLastLoadedUrl());
        view.changeFloor("06EG02F04");
        // Only the prefix is checked; the floor's map data follows inside "data".
        assertTrue(lastCall().startsWith("javascript:floorChange({\"floorId\":\"06EG02F04\",\"data\":{"));
        view.positionUpdateListener(3.5, 4.5, "06EG02F04");
        assertEquals("javascript:locationUpdate({\"x\":3.5,\"y\":4.5,\"floorId\":\"06EG02F04\"})", lastCall());
        view.initNavRoad(1, 2, "06EG02F04", 7, 8, "06EG02F04");
        String route = lastCall();
        // The route's end coordinates are written as doubles, so the ints 7 and 8 appear as 7.0
        // and 8.0.
        assertTrue(route, route.startsWith("javascript:initRoute({") && route.contains("\"x\":7.0,\"y\":8.0"));
        view.startNav(H5View.NAV_REAL);
        assertEquals("javascript:startNavigate()", lastCall());
        view.setAudioPlay(false);
        // false goes to the page as the string "0".
        assertEquals("javascript:audioChange(\"0\")", lastCall());
        view.stopNav();
        assertEquals("javascript:navigateComplete()", lastCall());
        // a floor without map data sends nothing
        view.changeFloor("NOFLOOR");
        // The last call is still navigateComplete, so an unknown floor produces no javascript.
        assertEquals("javascript:navigateComplete()", lastCall());
    }

    @Test
    public void pageCallsReachTheResultListener() {
        H5CallBack bridge = (H5CallBack) page.getJavascriptInterface("javaInterface");
        assertNotNull(bridge);

        bridge.nativeMapLoaded();
        assertEquals("loaded", heard.get(0));
        // Map loading first notifies the listener and then sends base floor 05NU02F00 to the page.
        assertTrue(lastCall().startsWith("javascript:baseFloor({\"floorId\":\"05NU02F00\",\"data\":"));

        bridge.nativeNavigatingInfo("{\"type\":\"process\",\"data\":{\"remain\":12}}");
        bridge.nativeNavigatingInfo("{\"type\":\"replan\",\"data\":{}}");
        bridge.nativeNavigatingInfo("{\"type\":\"unknown\",\"data\":{}}");
        bridge.nativeNavigatingInfo("{\"data\":{}}");
        // Dispatch goes by "type": process and replan pass only the data object to their
        // callbacks. The unknown type and the missing type together add just one "error" entry,
        // since the route result then lands at index 4.
        assertEquals("process {\"remain\":12}", heard.get(1));
        assertEquals("replan {}", heard.get(2));
        assertEquals("error", heard.get(3));

        // two segments on 05NU02F01 (a left turn) then one on 05NU02F02
        bridge.nativeRoutesHandle("{\"error\":\"\",\"data\":[{\"route\":{\"features\":["
                + "{\"properties\":{\"floor\":\"05NU02F01\"},\"geometry\":{\"coordinates\":[[0,0],[10,0]]}},"
                + "{\"properties\":{\"floor\":\"05NU02F01\"},\"geometry\":{\"coordinates\":[[10,0],[10,5]]}},"
                + "{\"properties\":{\"floor\":\"05NU02F02\",\"category\":25136},\"geometry\":{\"coordinates\":[[10,5],[12,5]]}}]}}]}");
        // The lines callback gets JSON that Gson reads as H5LineResultBean, with one point list
        // per floor.
        H5LineResultBean line = new Gson().fromJson(heard.get(4), H5LineResultBean.class);
        assertEquals(2, line.getPoints().size());
        List<H5LineResultBean.PointsBean> first = line.getPoints().get(0);
        // Segments on one floor join at their shared point, so two segments give three points, and
        // the middle point carries the turn.
        assertEquals(3, first.size());
        assertEquals("左转", first.get(1).getAction());
        assertEquals(10.0, first.get(2).getX(), 0);
        assertEquals(5.0, first.get(2).getY(), 0);
        // The third segment's category number comes out as this text on the second floor's first
        // point.
        assertEquals("电梯", line.getPoints().get(1).get(0).getCategory());

        bridge.nativeRoutesHandle("{\"error\":\"no route\",\"data\":[]}");
        // A non-empty error field is sent to error() instead of onLinePoints.
        assertEquals("error", heard.get(5));
    }

    @Test
    public void aFloorWithOneSegmentEndsAtItsEnd() {
        H5CallBack bridge = (H5CallBack) page.getJavascriptInterface("javaInterface");
        bridge.nativeRoutesHandle("{\"error\":\"\",\"data\":[{\"route\":{\"features\":["
                + "{\"properties\":{\"floor\":\"05NU02F01\"},\"geometry\":{\"coordinates\":[[0,0],[10,0]]}}]}}]}");
        List<H5LineResultBean.PointsBean> points = new Gson().fromJson(heard.get(0), H5LineResultBean.class).getPoints().get(0);
        // A single segment gives just its two ends, with no turn point in between.
        assertEquals(2, points.size());
        assertEquals(10.0, points.get(1).getX(), 0);
    }
}
