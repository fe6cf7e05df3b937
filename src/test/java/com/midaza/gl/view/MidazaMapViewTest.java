/*
 * Drives the map view end to end. A @Before step lists the floor assets, builds a Midaza in an
 * activity, loads the first floor from the ready callback, and hands the renderer its surface on
 * the GL thread. The tests then tap, animate the camera, add overlays and route lines, switch
 * floors and draw a graph of their own. Rendering, camera frames and worker threads all run
 * asynchronously, so every step that changes the map is followed by settle() or animate(), which
 * pump the GL queue and the main looper until the result can be read.
 */
package com.midaza.gl.view;

import android.app.Activity;
import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.midaza.gl.MapEngine;
import com.midaza.gl.camera.CameraAnimCallback;
import com.midaza.gl.camera.CameraUpdateFactory;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.layer2.NavigationLineRenderer;
import com.midaza.gl.layer2.TextLayer;
import com.midaza.gl.maps.Midaza;
import com.midaza.gl.maps.listener.OnMapReadyListener;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.overlay.impl.SimpleTextMarker;
import com.midaza.gl.render.feature.TextFeature;
import com.midaza.gl.utils.MapFileUtils;
import com.midaza.gl.utils.TextResourceReader;
import com.midaza.gl.view.event.OnFloorChangeListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G3 through maps.Midaza as MapFragment uses it. Under Robolectric GLSurfaceView's GL thread runs
 * and takes queued events, but it never gets a surface, so it never calls the renderer: the tests
 * do its part, calling the renderer's surface and frame callbacks on that same thread through
 * queueEvent (GLES20 calls are no-ops there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MidazaMapViewTest {

    /**
     * The surface size given to onSurfaceChanged; the screen-centre checks below use half of it,
     * 540 by 960.
     */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    private Activity activity;
    private Midaza midaza;
    private MapView mapView;
    private String floorA;
    private String floorB;
    /**
     * Filled by the floor-change listener with "begin <id>" and "end <id>" strings, in the order
     * they arrive.
     */
    private final List<String> floorEvents = new ArrayList<>();
    /**
     * Set in onMapReady, so the test can check that the ready callback ran on the main looper.
     */
    private boolean readyOnMainThread;

    @Before
    public void showFirstFloor() throws Exception {
        // setup() takes the activity through create, start and resume, so it can hold a content
        // view and its assets can be listed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapEngine.start(activity, "YOUR_APP_KEY");
        List<String> floors = new ArrayList<>();
        // Floor ids are the asset names ending "_MP.json" with that suffix removed; names
        // containing F00 are skipped. At least two such assets are needed, because floorA and
        // floorB take the first two.
        for (String name : activity.getAssets().list("localMap")) {
            if (name.endsWith("_MP.json") && !name.contains("F00")) {
                floors.add(name.substring(0, name.length() - "_MP.json".length()));
            }
        }
        floorA = floors.get(0);
        floorB = floors.get(1);

        midaza = new Midaza(activity);
        activity.setContentView(midaza);
        mapView = midaza.getMapView();
        // The listener is set before the surface is ready, so it is in place when the view
        // finishes initialising during the GL calls below.
        midaza.setOnMapReadyListener(new OnMapReadyListener() {
            @Override
            public void onMapReady(MapView map) {
                // Records whether the callback came on the main looper, which the first test
                // asserts.
                readyOnMainThread = Looper.myLooper() == Looper.getMainLooper();
                map.addOnFloorChangeListener(new OnFloorChangeListener() {
                    @Override
                    public void onFloorChangedBegin(String floorId) {
                        floorEvents.add("begin " + floorId);
                    }

                    @Override
                    public void onFloorChangedEnd(String floorId) {
                        floorEvents.add("end " + floorId);
                    }
                });
                // The first six characters of the floor id are passed as the building id, as in
                // "06EG02" from "06EG02F05".
                midaza.loadAssetsMap(activity, floorA.substring(0, 6), floorA);
            }
        });
        // The view must not count as ready before the renderer has had its surface callbacks.
        assertFalse(mapView.checkInitCompleted());
        // Stands in for the GL thread receiving a surface: created first, then sized to 1080 by
        // 1920.
        onGlThread(new Runnable() {
            @Override
            public void run() {
                mapView.renderer.onSurfaceCreated(null, null);
                mapView.renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
            }
        });
        // Lets the ready callback, the floor load and the first frames run before any test starts.
        settle();
    }

    @Test
    public void floorTapCameraOverlayAndRouteLine() throws Exception {
        assertTrue(mapView.checkInitCompleted());
        assertTrue(readyOnMainThread);
        // Loading one floor must give exactly one begin and one end event for it, in that order.
        assertEquals(Arrays.asList("begin " + floorA, "end " + floorA), floorEvents);
        assertEquals(floorA, midaza.getCurrentFloorId());

        // A tap on an area's centre reports that area, and screen <-> world round-trips.
        Feature area = areaContainingItsCentre(floorA);
        // The area's centre is used because the search by world coordinate hits the area that
        // contains that point.
        Coordinate centre = area.getCenter();
        Coordinate onScreen = mapView.worldCoordinate2ScreenCoordinate(centre);
        final AtomicReference<List<Feature>> tapped = new AtomicReference<>();
        // The listener turns the tapped screen point back into a world point and keeps the
        // features found there, so the tap checks both conversions and the hit search.
        mapView.setOnSingleTapListener((map, x, y) -> tapped.set(map.searchFeaturesByWorldCoordinate(map.screenCoordinate2WorldCoordinate(x, y))));
        // The tap goes through the view's touch handling; tap() then runs the main looper 400 ms
        // so the single-tap callback can fire.
        tap((float) onScreen.x, (float) onScreen.y);
        assertNotNull(tapped.get());
        assertEquals(area.getId(), tapped.get().get(0).getId());
        // Converting the screen point back must return the world centre within 1 cm.
        Coordinate back = mapView.screenCoordinate2WorldCoordinate((float) onScreen.x, (float) onScreen.y);
        assertEquals(centre.x, back.x, 0.01);
        assertEquals(centre.y, back.y, 0.01);
        String floorJson = TextResourceReader.readTextFileFromAssets(activity, "localMap/" + floorA + "_MP.json");
        assertTrue(mapView.inTheMap(centre, floorJson));
        // A point a million units east is outside every floor shape, so inTheMap has to return
        // false.
        assertFalse(mapView.inTheMap(new Coordinate(centre.x + 1e6, centre.y), floorJson));

        // The camera animates to the area: zoom, heading and target read back.
        animate(CameraUpdateFactory.newTargetZoom(centre, 4, 0, 90));
        // newTargetZoom(centre, 4, 0, 90) ends with zoom 4 and a 90 degree heading, with the
        // centre moved to the middle of the screen.
        assertEquals(4, mapView.getZoomLevel(), 0.01);
        assertEquals(90, mapView.getRotate(), 0.01);
        Coordinate middle = mapView.worldCoordinate2ScreenCoordinate(centre);
        assertEquals(WIDTH / 2.0, middle.x, 1);
        assertEquals(HEIGHT / 2.0, middle.y, 1);

        // The zoom widget's "+" halves the camera distance.
        ViewGroup widgets = (ViewGroup) midaza.getChildAt(2);
        ((ViewGroup) widgets.getChildAt(3)).getChildAt(0).performClick();
        // The button's zoom runs asynchronously, so the test polls: up to 200 rounds of a 5 ms
        // sleep and 16 ms of main-looper time, stopping once the zoom is within 0.001 of 2.
        for (int i = 0; i < 200 && Math.abs(mapView.getZoomLevel() - 2) > 1e-3; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Halving the camera distance from zoom 4 gives 2.
        assertEquals(2, mapView.getZoomLevel(), 1e-3);

        // An overlay at the centre is placed there on its floor...
        SimpleTextMarker marker = new SimpleTextMarker(activity, centre, floorA);
        // The marker is given the current floor, so it should show; settle() lets it be positioned
        // on screen.
        mapView.addOverlay(marker);
        settle();
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The marker's horizontal middle, its x plus half its width, must land on the screen
        // centre, where the camera now shows the centre point.
        assertEquals(WIDTH / 2.0, marker.getX() + marker.getWidth() / 2.0, 1);

        // ...and a route line is drawn in the navigation layer, then removed by id.
        FeatureCollection route = new FeatureCollection();
        // The line runs from the centre to a point 3 east and 4 north, so its length is exactly 5
        // by the 3-4-5 triangle.
        Feature line = mapView.getFeature(Arrays.asList(centre, new Coordinate(centre.x + 3, centre.y + 4)));
        line.setId("r1");
        route.addFeature(line);
        assertEquals(5, mapView.getDistanceByFeatureCollection(route), 1e-9);
        // "line1" is the name passed when adding, but the removal below uses the feature id "r1".
        mapView.addNavigationLineFeature(route, "line1");
        settle();
        // findLayer looks the layer up by the name "navigationLayer"; the same instance is checked
        // again after the floor switch.
        NavigationLineRenderer navigation = (NavigationLineRenderer) mapView.renderer.layers.findLayer("navigationLayer");
        assertEquals(1, navigation.getFeatures().getFeatures().size());
        mapView.removeNavigationLineById("r1");
        settle();
        assertEquals(0, navigation.getFeatures().getFeatures().size());

        // Switching floors: the listeners hear the new floor, and the overlay of the old floor hides.
        floorEvents.clear();
        // The building id is again the first six characters of the floor id.
        midaza.loadAssetsMap(activity, floorB.substring(0, 6), floorB);
        settle();
        assertEquals(Arrays.asList("begin " + floorB, "end " + floorB), floorEvents);
        assertEquals(floorB, mapView.getCurrentFloorId());
        // The marker belongs to floorA, so after the switch it is hidden as INVISIBLE rather than
        // removed.
        assertEquals(View.INVISIBLE, marker.getVisibility());
        // The navigation layer survives the floor switch as the same object.
        assertSame(navigation, mapView.renderer.layers.findLayer("navigationLayer"));
    }

    @Test
    public void cameraStaysWithinZoomSkewAndBounds() throws Exception {
        // A zoom of 100 is clamped to 12 and 0.01 to 0.3, the two ends of the allowed range.
        animate(CameraUpdateFactory.zoom(100));
        assertEquals(12, mapView.getZoomLevel(), 1e-6);
        animate(CameraUpdateFactory.zoom(0.01));
        assertEquals(0.3, mapView.getZoomLevel(), 1e-6);

        // skewBy is called on the GL thread like every other renderer call. 100 degrees either way
        // clamps the skew to 60 and then back to 0.
        onGlThread(() -> mapView.renderer.skewBy(100));
        assertEquals(60, mapView.renderer.engine.getCamera().getSkewAngle(), 1e-6);
        onGlThread(() -> mapView.renderer.skewBy(-100));
        assertEquals(0, mapView.renderer.engine.getCamera().getSkewAngle(), 1e-6);
        // zoomBy(-1000) also lands on the limit, 12.
        onGlThread(() -> mapView.renderer.zoomBy(-1000));
        assertEquals(12, mapView.getZoomLevel(), 1e-3);

        // Dragging far to the left would take the map off screen; the centre is held in the bounds.
        PlanarGraph graph = graphOf(floorA);
        // All events share one down time t, and each move is 10 ms later than the one before.
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 20; i++) {
            // Twenty moves of 2000 px each drag the finger 40,000 px to the left of where it went
            // down.
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 - i * 2000, 100, 0));
        }
        // The finger lifts at 100 - 40000, the same place as the last move, so the gesture ends
        // without further motion.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100 - 40000, 100, 0));
        settle();
        Coordinate centre = mapView.renderer.engine.getCamera().getMapCenterPoint();
        // The camera centre must stay within the floor envelope's left and right edges, with 0.5
        // units of slack.
        assertTrue(centre.x >= graph.getEnvelopeRect().left - 0.5 && centre.x <= graph.getEnvelopeRect().right + 0.5);
    }

    @Test
    public void overlappingLabelsAreHidden() throws Exception {
        // Two shops whose labels fall a fraction of a unit apart: one label gives way.
        String json = "{\"area\":{\"type\":\"FeatureCollection\",\"features\":[" + shop("s1", 0) + "," + shop("s2", 0.05) + "]}}";
        // Draws a hand-made graph with a single "area" collection of two shops, instead of a floor
        // from the assets.
        mapView.drawPlanarGraph(MapFileUtils.loadPlanarGraph("TESTF1", json), null);
        settle();
        TextLayer labels = (TextLayer) mapView.renderer.layers.findLayer("areaText");
        TextFeature first = labels.findItem("s1");
        TextFeature second = labels.findItem("s2");
        // The label boxes must really overlap, or the visibility check below would prove nothing.
        assertTrue(RectF.intersects(first.getBounds(), second.getBounds()));
        // XOR: exactly one of the two labels is visible, not both and not neither.
        assertTrue(first.isVisible() ^ second.isVisible());
    }

    /**
     * Builds one GeoJSON Feature: a closed 2 by 2 square ring around (x, 0), with id and display
     * set to id and center set to [x, 0]. For x 0.05 the corners run from -0.95 to 1.05.
     */
    private static String shop(String id, double x) {
        return "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[" + (x - 1) + ",-1],[" + (x + 1) + ",-1],["
                + (x + 1) + ",1],[" + (x - 1) + ",1],[" + (x - 1) + ",-1]]]},\"properties\":{\"id\":\"" + id + "\",\"display\":\"" + id
                + "\",\"center\":[" + x + ",0]}}";
    }

    /**
     * Parses a floor's asset into a PlanarGraph separately from the view, so tests can read its
     * features and envelope directly.
     */
    private PlanarGraph graphOf(String floorId) {
        return MapFileUtils.loadPlanarGraph(floorId, TextResourceReader.readTextFileFromAssets(activity, "localMap/" + floorId + "_MP.json"));
    }

    /**
     * Returns the first area whose centre point lies inside its own polygon, so a tap on that
     * centre is sure to hit it. Areas without a centre are skipped.
     */
    private Feature areaContainingItsCentre(String floorId) {
        for (Feature feature : graphOf(floorId).getFeatureCollectionByName("area").getFeatures()) {
            Coordinate centre = feature.getCenter();
            // The centre is converted to a JTS point, because the geometry's contains test works
            // on JTS geometries.
            if (centre != null && feature.getGeometry().contains(MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(centre.x, centre.y)))) {
                return feature;
            }
        }
        // Fails the test when the floor has no area that contains its own centre.
        throw new AssertionError("no area contains its centre");
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms of main-looper time lets the gesture detector decide the up was a single tap and
        // fire its callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Camera frames are stepped every 16 ms on the camera's HandlerThread; Robolectric's clock is
     * advanced for them.
     */
    private void animate(com.midaza.gl.camera.CameraUpdate update) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // The animation runs for 160 ms; only onAnimEnd matters, since it releases the latch.
        mapView.animateCamera(update, 160, new CameraAnimCallback() {
            @Override
            public void onAnimStart() {
            }

            @Override
            public void onAnimEnd() {
                done.countDown();
            }
        });
        // Each round waits 5 ms for the end and then advances the main looper by 16 ms, up to 200
        // rounds.
        for (int i = 0; i < 200 && !done.await(5, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // Fails if the animation never reported its end.
        assertEquals(0, done.getCount());
        // Draws the frames that follow so that zoom, heading and positions can be read back.
        settle();
    }

    /**
     * Lets the worker threads, the GL thread's queue and the main looper run until quiet, drawing a
     * frame each round as the GL thread would after requestRender.
     */
    private void settle() throws Exception {
        // Ten rounds of a 20 ms sleep, one frame and 100 ms of main-looper time, about 1.2 s of
        // simulated time in all.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            onGlThread(() -> mapView.renderer.onDrawFrame(null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the runnable on the GL thread and blocks until it finishes, at most 10 s.
     */
    private void onGlThread(final Runnable runnable) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // queueEvent hands the code to the GL thread. The latch is counted down in finally, so
        // even a failing runnable releases the waiting test.
        mapView.surfaceView.queueEvent(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Errors thrown on the GL thread are rethrown here on the test thread, so an assertion or
        // crash inside the runnable fails the test.
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }
}
