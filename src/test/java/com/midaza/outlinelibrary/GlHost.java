/*
 * Reaches into a MapView by reflection for its private GLSurfaceView and renderer, so tests in
 * other packages can give it a surface, pump frames, send taps and count route lines. Construct it
 * once the view exists, call surfaceReady() once, then call settle() after each action before
 * reading results.
 */
package com.midaza.outlinelibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.midaza.gl.layer2.NavigationLineRenderer;
import com.midaza.gl.view.MapView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Plays the GPU host for a map view under Robolectric: its GL thread takes queued events but never
 * gets a surface, so the surface and frame callbacks are called here on that thread (GLES20 calls
 * are no-ops).
 */
public final class GlHost {

    private final MapView mapView;
    private final GLSurfaceView surface;
    private final GLSurfaceView.Renderer renderer;

    /**
     * Both fields are read once here. Renaming surfaceView or renderer in MapView makes this
     * constructor throw NoSuchFieldException.
     */
    public GlHost(MapView mapView) throws Exception {
        this.mapView = mapView;
        surface = (GLSurfaceView) field("surfaceView");
        renderer = (GLSurfaceView.Renderer) field("renderer");
    }

    /**
     * getDeclaredField finds the field only on MapView itself, not on its superclasses.
     */
    private Object field(String name) throws Exception {
        Field f = MapView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(mapView);
    }

    /** The route lines now in the map's navigation layer. */
    public int routeLines() throws Exception {
        // "layers" is looked up on the renderer's direct superclass, so this works only while that
        // class declares the field.
        Field layersField = renderer.getClass().getSuperclass().getDeclaredField("layers");
        layersField.setAccessible(true);
        Object layers = layersField.get(renderer);
        // findLayer is found on the runtime class of the layers object and called by name with the
        // layer name "navigationLayer".
        java.lang.reflect.Method find = layers.getClass().getDeclaredMethod("findLayer", String.class);
        find.setAccessible(true);
        NavigationLineRenderer navigation = (NavigationLineRenderer) find.invoke(layers, "navigationLayer");
        return navigation.getFeatures().getFeatures().size();
    }

    /**
     * Gives the renderer a 1080 by 1920 surface on the GL thread, then settles so that first
     * frames and ready callbacks run.
     */
    public void surfaceReady() throws Exception {
        onGlThread(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 1080, 1920);
        });
        settle();
    }

    /** Lets the worker threads, the GL queue and the main looper run, drawing a frame each round. */
    public void settle() throws Exception {
        // Each of the ten rounds sleeps 20 ms for worker threads, draws one frame on the GL thread
        // and advances the main looper by 100 ms.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            onGlThread(() -> renderer.onDrawFrame(null));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Down and up at the same point 50 ms apart, then 400 ms of main-looper time, so the view can
     * treat the pair as a single tap.
     */
    public void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Blocks until the runnable has run on the GL thread; failures there are carried back and
     * rethrown as an AssertionError.
     */
    private void onGlThread(Runnable runnable) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Throwable> failure = new AtomicReference<>();
        surface.queueEvent(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        // Fails if the GL thread does not take the event within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }
}
