/*
 * Ties the GL surface, its renderer and the overlay controller into one view, and moves input and
 * API calls between threads. Touch input becomes camera changes queued onto the GL thread, each
 * followed by a render request. Camera changes come back through onCameraChanged to refresh the
 * widgets and overlays. Drawing a floor is also queued to the GL thread and then reported on the
 * main thread in two steps: Begin once the layers are built, and End when the renderer signals a
 * ready frame, linked through floorEndPending. The host must forward its lifecycle calls so that
 * rendering pauses, resumes and frees its resources.
 */
package com.midaza.gl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.MapEngine;
import com.midaza.gl.camera.Camera;
import com.midaza.gl.camera.CameraAnimCallback;
import com.midaza.gl.camera.CameraUpdate;
import com.midaza.gl.camera.CameraUpdateFactory;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.impl.DataFormat;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.gestures.event.OnSingleTapListener;
import com.midaza.gl.layer2.FeatureLayer;
import com.midaza.gl.layer2.NavigationLineRenderer;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.overlay.MapOverlayController;
import com.midaza.gl.overlay.OverlayCell;
import com.midaza.gl.utils.StringUtils;
import com.midaza.gl.view.event.OnFloorChangeListener;
import com.midaza.gl.view.event.OnInitEvent;
import com.midaza.gl.widget.IMapUIController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The map view: a GL surface drawn by a MapRenderer, the camera it holds, and the overlay views
 * placed over it by a MapOverlayController. Everything that touches the renderer's layers runs on
 * the GL thread (queueEvent); listeners are called on the main thread.
 */
public class MapView extends FrameLayout {

    final MapSurfaceView surfaceView;
    final MapRenderer renderer;
    private final MapOverlayController overlayController;
    private IMapUIController mapUIController;
    private OnSingleTapListener singleTapListener;
    /**
     * Copy-on-write, so a listener added while a floor event is being dispatched does not disturb
     * the loop in progress.
     */
    private final List<OnFloorChangeListener> floorChangeListeners = new CopyOnWriteArrayList<>();
    /**
     * Only ever replaced by a non-null option, so the GL thread never finds it null when it reads
     * enableSkew.
     */
    private MapViewOption mapViewOption = new MapViewOption();
    /**
     * limitRatio and defaultSkew are read on the GL thread when a graph is drawn, so a change
     * applies from the next drawPlanarGraph.
     */
    private float limitRatio = MapEngine.DEFAULT_MAP_LIMIT_RATIO;
    private float defaultSkew = 0;
    /**
     * Volatile because the GL thread writes it and other threads read it. It is an empty string,
     * not null, until a floor is drawn.
     */
    private volatile String currentFloorId = "";
    /**
     * Floor whose first frame is still to be reported through onFloorChangedEnd.
     */
    private volatile String floorEndPending = null;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Angle and vertical midpoint of the two fingers at the last two-pointer event; the next move
     * is measured against them.
     */
    private float lastAngle;
    private float lastMidY;

    public MapView(Context context) {
        super(context);
        surfaceView = new MapSurfaceView(context);
        // Overriding onCameraChange routes every camera change the renderer reports, from gestures
        // or animations, into onCameraChanged.
        renderer = new MapRenderer(surfaceView, MapEngine.getStyleManager(MapEngine.DEFAULT_STYLE_NAME), context) {
            @Override
            public void onCameraChange(final Camera camera) {
                onCameraChanged(camera);
            }
        };
        renderer.listener = new MapRenderer.RenderListener() {
            @Override
            public void onReadyToRender() {
                // Read once into a local and cleared before posting, so one floor change yields at
                // most one End, even if more frames become ready before the main thread runs.
                final String floorId = floorEndPending;
                if (floorId == null) {
                    return;
                }
                floorEndPending = null;
                // On the main thread, as Begin is, so End follows it.
                surfaceView.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        for (OnFloorChangeListener listener : floorChangeListeners) {
                            listener.onFloorChangedEnd(floorId);
                        }
                    }
                });
            }

            @Override
            public void onLayerLoaded(String layer) {
                // A loaded layer only asks for a frame: in RENDERMODE_WHEN_DIRTY nothing is
                // redrawn until requested.
                surfaceView.requestRender();
            }
        };
        // setRenderer starts the GL thread, so the renderer and its listener are fully set up
        // first.
        surfaceView.setRenderer(renderer);
        // Frames are drawn only on requestRender, so each change below ends with a request, or it
        // would stay off screen.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(surfaceView);
        overlayController = new MapOverlayController(this);

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Taps are confirmed only after the double-tap timeout, so a double tap never
                // reports as two single taps. Coordinates are in view pixels.
                if (singleTapListener != null) {
                    singleTapListener.onSingleTap(MapView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
                // Only one-finger drags pan; two-finger movement is handled as rotate and skew in
                // onTouchEvent.
                if (e2.getPointerCount() == 1) {
                    queueCameraChange(new Runnable() {
                        @Override
                        public void run() {
                            // GestureDetector reports a scroll as old position minus new, hence
                            // the negation: a 30 px drag to the right arrives as distanceX -30 and
                            // moves by +30.
                            renderer.moveBy(-distanceX, -distanceY);
                        }
                    });
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is read now, on the main thread, because the detector's state will
                // have moved on by the time the GL thread runs the task.
                final float factor = detector.getScaleFactor();
                // The zoom step is eyeZ × (1 − 1/factor). At eyeZ 10 and factor 2 the step is 5,
                // leaving 5. A factor below 1 gives a negative step.
                queueCameraChange(new Runnable() {
                    @Override
                    public void run() {
                        // Moves the eye so its distance is divided by the pinch factor.
                        renderer.zoomBy(renderer.engine.getCamera().getCameraEyeZ() * (1 - 1 / factor));
                    }
                });
                return true;
            }
        });
    }

    /**
     * Runs on whichever thread changed the camera: widgets are refreshed on the main thread and the
     * overlays are re-placed on the overlay worker.
     */
    private void onCameraChanged(final Camera camera) {
        // The widgets are updated on the main thread because this can run on the GL thread during
        // gestures or animations.
        surfaceView.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mapUIController != null) {
                    mapUIController.updateRotate(camera.getMapHeading());
                    mapUIController.updateScale(camera.getZoomLevel());
                }
            }
        });
        // Overlays are rescheduled on every camera change so that the views over the map follow
        // it.
        overlayController.scheduleUpdate();
    }

    private void queueCameraChange(final Runnable change) {
        // Input that arrives before the renderer has an engine is dropped, not queued.
        if (renderer.engine == null) {
            return;
        }
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                change.run();
                // Each queued change ends with a render request, since the surface only draws on
                // demand.
                renderer.engine.requestRender();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, single-pointer ones included, so it sees
        // the whole pointer sequence.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() == 2) {
            // The angle of the line from finger 0 to finger 1, in degrees between −180 and 180,
            // from atan2.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            float midY = (event.getY(0) + event.getY(1)) / 2;
            // Only moves apply a change. Other two-pointer events, such as the second finger going
            // down, just reset the baseline below, so the first move is measured from where the
            // fingers actually were.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Example: fingers turning from 10° to 15° give dAngle 5.
                final float dAngle = angle - lastAngle;
                // Moving both fingers up by 20 px lowers midY by 20 and gives dSkew +2: one skew
                // step per 10 px.
                final float dSkew = (lastMidY - midY) / 10f;
                queueCameraChange(new Runnable() {
                    @Override
                    public void run() {
                        renderer.rotateBy(dAngle);
                        // enableSkew is read on the GL thread when the task runs, so an option set
                        // in the meantime already applies.
                        if (mapViewOption.enableSkew) {
                            renderer.skewBy(dSkew);
                        }
                    }
                });
            }
            lastAngle = angle;
            lastMidY = midY;
        }
        // The gesture detector sees the event last. The method always returns true so the view
        // keeps receiving the whole gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Draws a floor's graph; the overlay graph (may be null) adds its frame, area and facility
     * features and sets the bounds. Floor change listeners hear Begin once the layers are built and
     * End after the first frame.
     */
    public void drawPlanarGraph(final PlanarGraph planarGraph, final PlanarGraph overlayGraph) {
        // A null graph is ignored; a null overlay graph is passed on to the renderer.
        if (planarGraph == null) {
            return;
        }
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The renderer receives the current limitRatio and defaultSkew. When it returns
                // false, no floor id is stored and no listener is called.
                if (!renderer.drawPlanarGraph(planarGraph, overlayGraph, false, limitRatio, defaultSkew)) {
                    return;
                }
                final String floorId = planarGraph.getFloorId();
                // Both are set on the GL thread before Begin is posted, so the next ready frame
                // finds this floor waiting for its End.
                currentFloorId = floorId;
                floorEndPending = floorId;
                surfaceView.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The floor widget, the listeners and the overlays are updated together on
                        // the main thread, in this order.
                        if (mapUIController != null) {
                            mapUIController.updateCurrentFloor(floorId);
                        }
                        for (OnFloorChangeListener listener : floorChangeListeners) {
                            listener.onFloorChangedBegin(floorId);
                        }
                        overlayController.scheduleUpdate();
                    }
                });
            }
        });
    }

    public String getCurrentFloorId() {
        return currentFloorId;
    }

    /**
     * Null is ignored; a listener added twice is called twice.
     */
    public void addOnFloorChangeListener(OnFloorChangeListener listener) {
        if (listener != null) {
            floorChangeListeners.add(listener);
        }
    }

    /**
     * The init event is handed on to the main thread (onSurfaceCreated runs on the GL thread).
     */
    public void setInitEvent(final OnInitEvent initEvent) {
        // Wraps the caller's listener so its callback is posted to the main thread; null clears
        // the renderer's listener.
        renderer.initListener = initEvent == null ? null : new OnInitEvent() {
            @Override
            public void onInitializeCompleted() {
                surfaceView.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        initEvent.onInitializeCompleted();
                    }
                });
            }
        };
    }

    public boolean checkInitCompleted() {
        // Reads the renderer's atomic flag, so it can be polled from any thread.
        return renderer.initialized.get();
    }

    /**
     * Ratio the fitted graph fills of the view: the map scale is divided by it.
     */
    public void setLimitRatio(float limitRatio) {
        // Not applied to a graph already drawn; the next drawPlanarGraph reads it.
        this.limitRatio = limitRatio;
    }

    /**
     * Top-left corner of the logo, in pixels.
     */
    public void setLogoPosition(final int x, final int y) {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread with the renderer's other state, then asks for a frame,
                // since nothing redraws on its own.
                renderer.updateOverlayAt(x, y);
                surfaceView.requestRender();
            }
        });
    }

    public void setMapViewOption(MapViewOption mapViewOption) {
        // A null option is ignored and the previous one kept.
        if (mapViewOption != null) {
            this.mapViewOption = mapViewOption;
        }
    }

    /**
     * Skew applied when a graph is first fitted, and now.
     */
    public void setDefult(float skew) {
        // Stored for the next graph and also animated now, with the default duration and no
        // callback. Before the engine exists, only the stored value takes effect.
        defaultSkew = skew;
        animateCamera(CameraUpdateFactory.skewAngle(skew));
    }

    public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    public void setMapUIController(IMapUIController mapUIController) {
        this.mapUIController = mapUIController;
        if (mapUIController != null) {
            // bindMapView is called for each non-null controller. Setting null just stops camera
            // and floor updates from reaching the old one.
            mapUIController.bindMapView(this);
        }
    }

    // ---------------------------------------------------------------- overlays

    public void setOverlayContainer(ViewGroup container) {
        overlayController.setContainer(container);
    }

    /**
     * Overlay calls go straight to the controller on the calling thread, without queueing on the
     * GL thread.
     */
    public void addOverlay(OverlayCell overlay) {
        overlayController.addOverlay(overlay);
    }

    public void removeOverlay(OverlayCell overlay) {
        overlayController.removeOverlay(overlay);
    }

    public void removeAllOverlay() {
        overlayController.removeAll();
    }

    public void refreshOverlay() {
        // Schedules the same re-placement a camera change does, without moving the camera.
        overlayController.scheduleUpdate();
    }

    // ---------------------------------------------------------------- route lines and layers

    /**
     * Each feature is drawn with the navigation style named by its id (NaviManager gives route
     * features the style as id).
     */
    public void addNavigationLineFeature(FeatureCollection featureCollection) {
        // Passes a null style key, so each feature's own id picks its style.
        addNavigationLineFeature(featureCollection, null);
    }

    public void addNavigationLineFeature(final FeatureCollection featureCollection, final String styleKey) {
        if (featureCollection == null) {
            return;
        }
        // The features are copied on the calling thread, so later changes to the collection do not
        // reach the queued task.
        final List<Feature> features = new ArrayList<>(featureCollection.getFeatures());
        onNavigationLayer(new NavigationLayerTask() {
            @Override
            public void run(NavigationLineRenderer layer) {
                for (Feature feature : features) {
                    // An explicit styleKey replaces the id for every feature in the collection.
                    layer.drawNavigationLine(feature, styleKey != null ? styleKey : feature.getId());
                }
            }
        });
    }

    /**
     * Queued like the other route calls, and dropped without notice if the navigation layer does
     * not exist yet.
     */
    public void removeNavigationLineById(final String id) {
        onNavigationLayer(new NavigationLayerTask() {
            @Override
            public void run(NavigationLineRenderer layer) {
                layer.removeById(id);
            }
        });
    }

    public void clearAllNavigationLineFeature() {
        onNavigationLayer(new NavigationLayerTask() {
            @Override
            public void run(NavigationLineRenderer layer) {
                layer.clearAll();
            }
        });
    }

    private interface NavigationLayerTask {
        void run(NavigationLineRenderer layer);
    }

    /**
     * The navigation layer exists once a graph with an "area" collection is drawn.
     */
    private void onNavigationLayer(final NavigationLayerTask task) {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The layer is looked up when the task runs, not when it is queued. If it is
                // missing or of another type, the task is dropped and no frame is requested.
                Object layer = renderer.layers.findLayer("navigationLayer");
                if (layer instanceof NavigationLineRenderer) {
                    task.run((NavigationLineRenderer) layer);
                    surfaceView.requestRender();
                }
            }
        });
    }

    public void setLayerVisibility(final String layer, final boolean visible) {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread like the other layer changes, then requests a frame so the
                // change shows.
                renderer.setLayerVisible(layer, visible);
                surfaceView.requestRender();
            }
        });
    }

    /**
     * Clears the circles and lines of the geometry layer.
     */
    public void removeAllGeometryRenderer() {
        surfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.clearGeometry();
                surfaceView.requestRender();
            }
        });
    }

    // ---------------------------------------------------------------- camera and coordinates

    public void animateCamera(CameraUpdate update) {
        // Uses MapEngine's default duration and no completion callback.
        animateCamera(update, MapEngine.ANIMATION_DURATION, null);
    }

    public void animateCamera(CameraUpdate update, int duration, CameraAnimCallback callback) {
        AbstractMapView engine = renderer.engine;
        // A null update, or a call before the engine exists, is ignored, and the callback is then
        // never called.
        if (engine == null || update == null) {
            return;
        }
        // Runs on the calling thread; unlike the gesture paths, it is not queued to the GL thread.
        engine.getCamera().animation(update, duration, callback);
    }

    /**
     * Eye-to-centre distance, the unit of CameraUpdateFactory's zoom (0.3 to 12).
     */
    public double getZoomLevel() {
        AbstractMapView engine = renderer.engine;
        // The engine reports the squared zoom, so its square root is returned: a squared value of
        // 9 gives 3. Before the engine exists this is 0.
        return engine == null ? 0 : Math.sqrt(engine.getZoomLevel2());
    }

    /**
     * Map heading in degrees [0, 360).
     */
    public double getRotate() {
        AbstractMapView engine = renderer.engine;
        // Returns 0 before the engine exists, which is indistinguishable from a real heading of 0.
        return engine == null ? 0 : engine.getCamera().getMapHeading();
    }

    public Coordinate worldCoordinate2ScreenCoordinate(Coordinate coordinate) {
        if (renderer.engine == null || coordinate == null) {
            // Returns null before the engine exists or for a null coordinate.
            return null;
        }
        return renderer.transformCoordinate(coordinate);
    }

    public Coordinate screenCoordinate2WorldCoordinate(float x, float y) {
        if (renderer.engine == null) {
            return null;
        }
        return renderer.getCoordinateAt(x, y);
    }

    // ---------------------------------------------------------------- features

    /**
     * Area and frame features containing the coordinate, smallest area first.
     */
    public List<Feature> searchFeaturesByWorldCoordinate(Coordinate coordinate) {
        // Never returns null: a null coordinate or missing layers give an empty list.
        List<Feature> result = new ArrayList<>();
        if (coordinate == null) {
            return result;
        }
        // Unlike the layer calls above, this reads the renderer's layers on the calling thread
        // without queueing. Layers that are missing or not FeatureLayers are skipped.
        for (String name : new String[]{"area", "frame"}) {
            Object layer = renderer.layers.findLayer(name);
            if (layer instanceof FeatureLayer) {
                result.addAll(((FeatureLayer) layer).featuresAt(coordinate));
            }
        }
        Collections.sort(result, Feature.COMPARATOR_AREA);
        return result;
    }

    /**
     * A line feature through the coordinates.
     */
    public Feature getFeature(List<Coordinate> coordinates) {
        // coordinates must not be null, and each point keeps only x and y. JTS rejects a line of
        // exactly one point, so the list needs zero or at least two coordinates.
        org.locationtech.jts.geom.Coordinate[] points = new org.locationtech.jts.geom.Coordinate[coordinates.size()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new org.locationtech.jts.geom.Coordinate(coordinates.get(i).x, coordinates.get(i).y);
        }
        // Only the geometry is set on the new feature.
        Feature feature = new Feature();
        feature.setGeometry(MapEngine.GEOMETRY_FACTORY.createLineString(points));
        return feature;
    }

    /**
     * Summed length of the features' lines, in map units.
     */
    public double getDistanceByFeatureCollection(FeatureCollection featureCollection) {
        // Sums the JTS lengths: points and null geometries add 0, and polygons add their
        // perimeter. Lines of 3 and 4 units give 7.
        double distance = 0;
        if (featureCollection == null) {
            return distance;
        }
        for (Feature feature : featureCollection.getFeatures()) {
            Geometry geometry = feature.getGeometry();
            if (geometry != null) {
                distance += geometry.getLength();
            }
        }
        return distance;
    }

    /**
     * Whether the coordinate lies inside a "frame" feature of the planar graph JSON.
     */
    public boolean inTheMap(Coordinate coordinate, String planarGraphJson) {
        if (coordinate == null || StringUtils.isEmpty(planarGraphJson)) {
            return false;
        }
        // The JSON is parsed on every call, under the current floor id, and only its frame
        // collection is used; the drawn graph is not consulted.
        PlanarGraph graph = DataFormat.formatPlanarGraph(currentFloorId, planarGraphJson);
        FeatureCollection frame = graph == null ? null : graph.getFeatureCollectionByName("frame");
        if (frame == null) {
            return false;
        }
        Point point = MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(coordinate.x, coordinate.y));
        for (Feature feature : frame.getFeatures()) {
            // JTS contains is strict, so a point lying exactly on a frame's edge counts as
            // outside.
            if (feature.getGeometry() != null && feature.getGeometry().contains(point)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- lifecycle

    public void onResume() {
        // The host must forward this to GLSurfaceView, and the renderer also needs its own resume
        // after it.
        surfaceView.onResume();
        renderer.resume();
    }

    public void onPause() {
        surfaceView.onPause();
        renderer.pause();
    }

    public void onLowMemory() {
        // Only the renderer is told; the surface and the overlays are left as they are.
        renderer.handleLowMemory();
    }

    public void onDestroy() {
        // The overlays are torn down first, then the renderer frees its resources.
        overlayController.destroy();
        renderer.release();
    }
}
