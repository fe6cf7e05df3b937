/*
 * Hosts a MapLayout in an AppCompatActivity against StubServer and drives it like a user would: it
 * waits for the floor list, changes floor, taps a map area, adds and removes markers and runs
 * searches. GlHost wraps the map view. The test calls surfaceReady once and settle after each map
 * change, so the change is in place before it is asserted. Clicks and search results are collected
 * through the layout's listeners, search results in a blocking queue because they arrive later.
 */
package com.midaza.outlinelibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.maps.Midaza;
import com.midaza.outlinelibrary.GlHost;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.ClickPositionInfoBean;
import com.midaza.outlinelibrary.callback.OnMapClickListener;
import com.midaza.outlinelibrary.listerer.SearchListener;
import com.midaza.outlinelibrary.marker.AddMarkerInfo;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/** O1: MapLayout in an activity, as IndoorHomeActivity holds it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MapLayoutTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the server once for the whole class, before any layout is created.
        StubServer.start();
    }

    @Test
    public void floorsTapMarkersAndSearch() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup(), so it is in place when the activity is created.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        MapLayout layout = new MapLayout(activity);
        activity.setContentView(layout);
        // The layout is built in code rather than inflated, so onFinishInflate is called by hand.
        layout.onFinishInflate();
        List<ClickPositionInfoBean> clicks = new ArrayList<>();
        layout.setOnMapClickListener(new OnMapClickListener() {
            public void mapMakerClickListener(String s) { }
            public void mapClickListener(ClickPositionInfoBean bean) { clicks.add(bean); }
            public void error(String s) { }
        });
        // Runs the tasks the layout posted to the main looper before the map is read.
        shadowOf(Looper.getMainLooper()).idle();
        Midaza midaza = (Midaza) layout.getMap();
        GlHost gl = new GlHost(midaza.getMapView());
        gl.surfaceReady();

        // the first floor is shown, and the building's floors (from the floor server) are listed
        assertEquals("06EG02F05", midaza.getCurrentFloorId());
        // Polls up to 50 times, sleeping and advancing the looper 100 ms each round, until the
        // adapter lists at least two floors from the floor server.
        for (int i = 0; i < 50 && (layout.getFloorView().getAdapter() == null || layout.getFloorView().getAdapter().getCount() < 2); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(2, layout.getFloorView().getAdapter().getCount());

        // changing floor reloads the map
        layout.changeFloord("06EG02F04");
        gl.settle();
        assertEquals("06EG02F04", midaza.getCurrentFloorId());

        // a tap on an area gives its name
        Coordinate onScreen = midaza.getMapView().worldCoordinate2ScreenCoordinate(new Coordinate(13524008.0, 3657031.5));
        gl.tap((float) onScreen.x, (float) onScreen.y);
        assertEquals(1, clicks.size());
        assertEquals("Coffee Bar F04", clicks.get(0).getName());
        assertEquals("06EG02F04", clicks.get(0).getFloorId());

        // destination marker and location marker go onto the map's overlay layer
        ViewGroup overlays = layout.findViewById(R.id.fl_container);
        // Counts are compared with this starting value, so whatever the layer already holds does
        // not matter.
        int before = overlays.getChildCount();
        AddMarkerInfo info = new AddMarkerInfo();
        info.setX(13524022.0);
        info.setY(3657031.5);
        info.setFloor("06EG02F04");
        layout.addMark(info);
        gl.settle();
        assertEquals(before + 1, overlays.getChildCount());
        // Removing the destination marker brings the layer back to the starting count.
        layout.removeMarker();
        gl.settle();
        assertEquals(before, overlays.getChildCount());
        layout.addLocationMarker(13524010.0, 3657020.0, "06EG02F04");
        gl.settle();
        assertEquals(before + 1, overlays.getChildCount());

        // search goes to the POI server and hands back its hits
        BlockingQueue<String> found = new ArrayBlockingQueue<>(1);
        MapLayout.setSearchListener(new SearchListener() {
            public void sucess(String raw) { found.add(raw); }
            public void error(String message) { found.add(message); }
        });
        MapLayout.Search("Coffee Bar");
        // poll waits up to 10 s for the listener to deliver.
        JSONArray hits = new JSONArray(found.poll(10, TimeUnit.SECONDS));
        assertEquals(2, hits.length());
        assertTrue(hits.getJSONObject(0).getString("display").startsWith("Coffee Bar"));
        // only the types it asks for (shop, area): each floor's Restroom is a facility
        MapLayout.Search("Restroom");
        assertEquals(0, new JSONArray(found.poll(10, TimeUnit.SECONDS)).length());
    }
}
