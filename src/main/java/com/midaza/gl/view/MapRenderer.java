/*
 * Renders the map as a GLSurfaceView renderer. onSurfaceCreated builds the map engine and
 * background layer, onSurfaceChanged sizes the viewport and overlay sprite, and onDrawFrame draws
 * the background, the layer list and the overlay. drawPlanarGraph swaps in a new graph: it
 * rebuilds the layer list, fits scale and camera bounds, and re-arms renderPending so the next
 * frame notifies the RenderListener on the main thread. Camera and geometry calls go to the engine
 * or to a layer named "GeometryLayer" that is created on demand. Most methods dereference engine
 * or backgroundLayer, so they need onSurfaceCreated to have run first.
 */
package com.midaza.gl.view;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.Log;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.MapEngine;
import com.midaza.gl.camera.Bounds;
import com.midaza.gl.camera.Camera;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.geometry.RectD;
import com.midaza.gl.math.vector.Vec4;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.plugin.IBitmapLoader;
import com.midaza.gl.layer2.AreaLayer;
import com.midaza.gl.layer2.BackgroundLayer;
import com.midaza.gl.layer2.FeatureLayer;
import com.midaza.gl.layer2.GeometryLayer;
import com.midaza.gl.layer2.ImageSprite;
import com.midaza.gl.layer2.LightLayer;
import com.midaza.gl.layer2.NavigationLineRenderer;
import com.midaza.gl.layer2.RoadNetLayer;
import com.midaza.gl.layer2.TextLayer;
import com.midaza.gl.listener.Listener;
import com.midaza.gl.style.Style;
import com.midaza.gl.utils.Logger2;
import com.midaza.gl.view.event.OnInitEvent;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

abstract class MapRenderer implements GLSurfaceView.Renderer, Camera.OnCameraChangeListener {


    private Context context;
    private MapSurfaceView view;
    /**
     * Null until onSurfaceCreated builds it, and replaced each time the surface is created.
     */
    AbstractMapView engine;
    /**
     * Receives its callbacks on the main thread through view.runOnMainThread.
     */
    RenderListener listener = null;
    OnInitEvent initListener = null;
    /**
     * Set to null by drawPlanarGraph and rebuilt on demand by getOrCreateSceneLayer.
     */
    private RoadNetLayer sceneLayer;
    private ImageSprite overlay;
    /**
     * Null until the first successful drawPlanarGraph; focusRect does nothing while it is null.
     */
    PlanarGraph currentGraph = null;
    private IBitmapLoader bitmapLoader;
    /**
     * Becomes true in onSurfaceCreated only when initListener is set.
     */
    AtomicBoolean initialized = new AtomicBoolean(false);

    LayerList layers = new LayerList();

    /**
     * Starts true so the first frame fires onReadyToRender; drawPlanarGraph sets it again and
     * onDrawFrame clears it, so the notice fires once each time it is set.
     */
    private AtomicBoolean renderPending = new AtomicBoolean(true);
    private FpsEventListener viewMode = FpsEventListener.DEFAULT;

    /**
     * Built once in onSurfaceCreated and kept if the surface is recreated.
     */
    private BackgroundLayer backgroundLayer = null;
    private LightLayer pendingLayer = null;
    private Style style = null;

    MapRenderer(MapSurfaceView view, Style style, Context context) {
        this.view = view;
        this.context = context;
        this.bitmapLoader = MapEngine.createBitmapLoader(context);
        this.style = style;
    }

    /**
     * 分层加载完毕回调
     */
    private void notifyLayerLoaded(String layerName) {
        Logger2.logInfo("onLayerAsyncLoadCompleted :" + layerName);
        this.view.runOnMainThread(new Runnable() {
            public void run() {
                if (MapRenderer.this.listener != null) {
                    MapRenderer.this.listener.onLayerLoaded(layerName);
                }
            }
        });
    }

    /**
     * Stays in 0..49 between calls to advanceFrame.
     */
    private int frameCounter = 0;

    /**
     * Calls refresh when the counter is 0: on the first call and then every 50 frames. Calls 1, 51
     * and 101 refresh; the counter resets from 50 to 0 just before call 51.
     */
    private void advanceFrame() {
        if (frameCounter == 50) {
            frameCounter = 0;
        }
        if (frameCounter % 50 == 0) {
            refresh();
        }
        frameCounter++;
    }

    private void updateOverlay() {
        // The field is read once, so the null check and the draw use the same sprite.
        ImageSprite overlay = this.overlay;
        if (overlay != null) {
            overlay.draw(engine);
        }
    }

    Coordinate transformCoordinate(Coordinate coordinate) {
        return this.engine.coordinateToScreen(coordinate);
    }

    /**
     * 恢复
     */
    void resume() {
        bitmapLoader.onResume();
    }

    /**
     * 根据缩放因子缩放地图
     */
    void zoomBy(float factor) {
        engine.getCamera().zoom(factor);
    }

    /**
     * 移动地图
     */
    void moveBy(float x, float y) {
        engine.getCamera().move(x, y);
    }

    void addCircle(int tag, Coordinate coordinate, double radius, @ColorInt int color, float fillOpacity) {
        // Passes fillOpacity before color, the reverse of this method's parameter order.
        getOrCreateGeometryLayer().addCircle(tag, coordinate, radius, fillOpacity, color);
    }

    void addPolyline(int tag, Coordinate[] coordinates, @ColorInt int color, float opacity) {
        getOrCreateGeometryLayer().addLine(tag, coordinates, opacity, color);
    }

    /**
     * 聚焦到指定矩形区域
     *
     * @param leftTop     左上角
     * @param rightBottom 右下角
     * @param animated    是否启用动画
     * @param duration    动画时间
     */
    void focusRect(Coordinate leftTop, Coordinate rightBottom, boolean animated, int duration) {
        // The camera is not moved until a graph has been drawn.
        if (engine != null && engine.getCamera() != null && currentGraph != null) {
            engine.getCamera().moveToRect(leftTop, rightBottom, animated, duration);
        }
    }

    /**
     * 设置地图视图模式
     */
    void setViewMode(FpsEventListener listener) {
        viewMode = listener;
    }

    boolean setBackgroundColor(@ColorInt int color) {
        // Changes nothing and returns false while the background is textured.
        if (!backgroundLayer.isTextured()) {
            backgroundLayer.setColor(color);
            backgroundLayer.applyClearColor();
            return true;
        }
        return false;
    }


    /**
     * 绘制地图
     *
     * @param planarGraph     矢量图
     * @param overlayGraph    叠加图
     * @param autoFocus       自动聚焦矢量图中心
     * @param angle           计算最小缩放级别
     * @param skew            自动倾斜角度
     */
    boolean drawPlanarGraph(PlanarGraph planarGraph, PlanarGraph overlayGraph, boolean autoFocus, float angle, float skew) {
        // Holds the failure message logged at the end; a null planarGraph returns false without
        // logging.
        String text = null;
        if (engine == null) {
            text = "Could not renderer map.OpenGL is null Ready.";
        } else if (style == null) {
            text = "Could not renderer map.Style error,check MapEngine##loadStyle.";
        } else if (planarGraph == null) {
            return false;
        } else {
            Logger2.logInfo("drawPlanarGraph :" + planarGraph.getFloorId());
            // The first graph ever drawn always auto-focuses.
            if (currentGraph == null) {
                autoFocus = true;
            }
            currentGraph = planarGraph;
            // Cancels pending bitmap and resource loads and clears the scene before any layer for
            // the new graph is made.
            bitmapLoader.cancelAll();
            engine.getResourceManager().cancelAll();
            engine.getScene().clear();
            engine.updateOffset(autoFocus, planarGraph.getMapCenterX(), planarGraph.getMapCenterY());
            // The scale is recomputed on auto-focus or while the map scale is still exactly 60.0.
            if (engine.getMapScale() == 60.0F || autoFocus) {
                Vec4 rightBottom;
                RectD rect;
                // The envelope comes from the overlay graph when one is given, otherwise from the
                // graph.
                if (overlayGraph == null) {
                    rect = currentGraph.getEnvelopeRect();
                    rightBottom = engine.projectWithScale(new Coordinate(rect.left, rect.top), 1.0f);
                } else {
                    rect = overlayGraph.getEnvelopeRect();
                    rightBottom = engine.projectWithScale(new Coordinate(rect.left, rect.top), 1.0f);
                }
                // Divides by w to get the projected corner's normalized extent and keeps the
                // larger axis. For example, x=4, y=-6 and w=2 give 2 and 3, so scaleBy is 3, and
                // angle 1.5 then sets the map scale to 2.
                float scaleByX = Math.abs(rightBottom.getX()) / Math.abs(rightBottom.getW());
                float scaleByY = Math.abs(rightBottom.getY()) / Math.abs(rightBottom.getW());
                float scaleBy = scaleByX > scaleByY ? scaleByX : scaleByY;
                engine.setMapScale(scaleBy / angle);
            }
            // Skew is applied only on auto-focus and only when it is nonzero.
            if (autoFocus && skew != 0) {
                engine.getCamera().skew(skew);
            }
            NavigationLineRenderer navLayer = null;
            // clearLayers below releases the old scene layer, so getOrCreateSceneLayer will build
            // a new one.
            sceneLayer = null;
            // The cast throws if a layer with this id is some other type. That case is caught and
            // treated as no layer. Looked up before clearLayers, which only clears this layer so
            // it is kept for the new graph.
            try {
                navLayer = (NavigationLineRenderer) layers.findLayer("navigationLayer");
            } catch (Exception e) {
            }
            layers.clearLayers();
            // Frame layers are added only when the graph has a "frame" collection and the style
            // defines a polygon style for it. The outline layer uses only the graph's collection,
            // not the overlay graph.
            if (planarGraph.getFeatureCollectionByName("frame") != null) {
                if (style.getPolygonStyle("frame", null) != null) {
                    // The fill layer takes both the graph's and the overlay graph's frame
                    // collections.
                    FeatureLayer frameLayer = new FeatureLayer(engine, "frame",
                            new FeatureCollection[]{
                                    PlanarGraphUtils.getFeatureCollection(planarGraph, "frame"),
                                    PlanarGraphUtils.getFeatureCollection(overlayGraph, "frame")});
                    // Reports the layer's asynchronous load under the name "frame".
                    frameLayer.setListener(new LayerLoadCallback(this, "frame"));
                    this.layers.addLayer(frameLayer);

                    AreaLayer frameLineLayer = new AreaLayer(engine, "frameLine",
                            new FeatureCollection[]{
                                    planarGraph.getFeatureCollectionByName("frame")});
                    this.layers.addLayer(frameLineLayer);
                }
            }
            // The area fill, the area outline, the navigation layer and the area labels are all
            // added only when the graph has an area collection. Without one, the navigation layer
            // stays out of the list.
            if (planarGraph.getFeatureCollectionByName("area") != null) {
                FeatureCollection bgShapes = planarGraph.getFeatureCollectionByName("area");
                FeatureCollection bgCacheShapes = PlanarGraphUtils.getFeatureCollection(overlayGraph, "area");

                FeatureLayer areaLayer = new FeatureLayer(engine, "area",
                        new FeatureCollection[]{bgShapes, bgCacheShapes});
                areaLayer.setListener(new LayerLoadCallback(this, "area"));
                layers.addLayer(areaLayer);

                AreaLayer areaLineLayer = new AreaLayer(engine, "areaLine", new FeatureCollection[]{bgShapes, bgCacheShapes});
                this.layers.addLayer(areaLineLayer);

                // Reuses the renderer found before clearing, which clearLayers only cleared, or
                // else makes a new one.
                if (navLayer == null) {
                    navLayer = new NavigationLineRenderer(engine, "navigationLayer");
                }
                this.layers.addLayer(navLayer);

                TextLayer textLayer = new TextLayer(engine, bitmapLoader,
                        "areaText", bgShapes, bgCacheShapes);
                this.layers.addLayer(textLayer);
            }

            if (planarGraph.getFeatureCollectionByName("facility") != null) {
                TextLayer facTextLayer = new TextLayer(engine, bitmapLoader,
                        "facility", PlanarGraphUtils.getFeatureCollection(planarGraph, "facility"),
                        PlanarGraphUtils.getFeatureCollection(overlayGraph, "facility"));
                this.layers.addLayer(facTextLayer);
            }
            // Sorts once after all adds, so layers added so far draw in getOrder order; later
            // addLayer calls append unsorted.
            this.layers.sortLayers();

            RectD envelope = null;
            if (overlayGraph == null) {
                envelope = currentGraph.getEnvelopeRect();
            } else {
                envelope = overlayGraph.getEnvelopeRect();
            }
            // Bounds run from the envelope's left-bottom to its right-top corner; null is passed
            // when there is no envelope.
            engine.setCameraBounds(envelope == null ? null : new Bounds(new Coordinate(envelope.left, envelope.bottom), new Coordinate(envelope.right, envelope.top)));
            // Sets the flag again so the next frame sends onReadyToRender for this graph.
            renderPending.compareAndSet(false, true);
            // Only a hint to the runtime to collect the layers and data just dropped.
            System.gc();
            engine.requestRender();
            return true;
        }

        Logger2.logInfo(text);
        return false;
    }

    /**
     * 设置图层可见性
     */
    boolean setLayerVisible(String layer, boolean visible) {
        return this.layers.setLayerVisible(layer, visible);
    }

    Coordinate getCoordinateAt(float x, float y) {
        return engine.screenToMap(x, y);
    }

    void pause() {
        bitmapLoader.onPause();
    }

    void rotateBy(float angle) {
        engine.getCamera().rotate(angle);
    }

    /**
     * 使用本地图片作为背景图
     *
     * @param resId 资源ID
     */
    boolean setBackgroundResource(@DrawableRes int resId) {
        if (!backgroundLayer.isTextured()) {
            return false;
        }
        return backgroundLayer.setResourceId(resId);
    }

    /**
     * 销毁地图
     */
    void release() {
        bitmapLoader.onDestroy();
        // The engine exists only after onSurfaceCreated, so it is destroyed only if it was built.
        if (engine != null) {
            engine.destroy();
        }
    }

    void skewBy(float factor) {
        engine.getCamera().skew(factor);
    }

    void updateOverlayAt(float x, float y) {
        ImageSprite overlay = this.overlay;
        if (overlay != null) {
            overlay.setPosition(engine, x, y);
        }
    }

    boolean hasGeometryAt(int tag) {
        GeometryLayer geometryLayer = findGeometryLayer();
        // Gives false when no geometry layer has been created yet.
        return geometryLayer != null ? geometryLayer.hasGeometry(tag) : false;
    }

    void handleLowMemory() {
        bitmapLoader.onLowMemory();
    }

    void refresh() {
        // Runs from advanceFrame every 50 frames, 500 ms after a ready notice, and from
        // setRenderContinuously(true).
        engine.getScene().resolveCollisions();
    }

    void showBackground() {
        backgroundLayer.setTextured(true);
    }

    void hideBackground() {
        backgroundLayer.setTextured(false);
    }

    /**
     * Holds the renderer through a WeakReference, so a layer's listener does not keep the renderer
     * reachable; once it is collected, onUpdate does nothing.
     */
    private static class LayerLoadCallback implements Listener {
        private final WeakReference<MapRenderer> layerRef;
        private final String layerName;

        public LayerLoadCallback(MapRenderer render, String name) {
            layerRef = new WeakReference(render);
            layerName = name;
        }

        @Override
        public void onUpdate() {
            if (layerRef.get() != null) {
                layerRef.get().notifyLayerLoaded(layerName);
            }
        }

    }

    GeometryLayer getOrCreateGeometryLayer() {
        GeometryLayer layer = null;
        // A ClassCastException, when a layer of another type has this name, is ignored, and a new
        // geometry layer is appended unsorted.
        try {
            layer = (GeometryLayer) this.layers.findLayer("GeometryLayer");
        } catch (Exception e) {
        }
        if (layer == null) {
            layer = new GeometryLayer(engine);
            this.layers.addLayer(layer);
        }
        return layer;
    }

    GeometryLayer findGeometryLayer() {
        GeometryLayer layer = null;
        try {
            layer = (GeometryLayer) this.layers.findLayer("GeometryLayer");
        } catch (Exception e) {
        }
        return layer;
    }

    boolean clearGeometry() {
        GeometryLayer layer = findGeometryLayer();
        return layer != null && layer.clearAll();
    }

    RoadNetLayer getOrCreateSceneLayer() {
        // Made at most once per drawn graph and sorted into place by its order.
        if (sceneLayer == null) {
            sceneLayer = new RoadNetLayer(engine);
            layers.addLayer(sceneLayer);
            layers.sortLayers();
        }
        return sceneLayer;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Exceptions are logged and end the frame, so one bad layer does not stop later frames.
        try {
            long start = System.currentTimeMillis();
            // The background is drawn first; depth testing is enabled only after it, so only the
            // later layers use the depth test.
            backgroundLayer.draw(engine);
            engine.enableDepthTest();
            // GL_LEQUAL lets a fragment at the same depth as the stored one pass, so later layers
            // at equal depth still draw.
            GLES20.glDepthFunc(GLES20.GL_LEQUAL);
            advanceFrame();

            layers.drawLayers(engine);
            updateOverlay();
            GLES20.glFlush();
            // Runs once each time renderPending is set. onReadyToRender goes to the main thread,
            // and 500 ms later refresh is queued on the GL thread and one more frame is requested.
            if (renderPending.compareAndSet(true, false)) {
                view.runOnMainThread(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onReadyToRender();
                        }
                    }
                });
                view.postDelayed(new Runnable() {
                    public void run() {
                        view.queueEvent(new Runnable() {
                            public void run() {
                                refresh();
                            }
                        });
                        view.requestRender();
                    }
                }, 500);
            }
        } catch (Exception e) {
            Log.i("MidaZaError", e.toString());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport covers the whole surface; the overlay sprite is created once and resized on
        // every size change.
        GLES20.glViewport(0, 0, width, height);
        engine.onViewSizeChanged(width, height);

        if (overlay == null) {
            overlay = new ImageSprite(engine);
        }
        overlay.resize(engine);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new engine is built for each created surface; its runOnRenderThread sends work to the
        // GL thread through queueEvent.
        engine = new AbstractMapView(context, style) {
            @Override
            public void runOnRenderThread(Runnable runnable) {
                MapRenderer.this.view.queueEvent(runnable);
            }

            @Override
            public void setRenderContinuously(final boolean flag) {
                // On the GL thread this refreshes only when flag is true and requests one render
                // either way.
                runOnRenderThread(new Runnable() {
                    public void run() {
                        if (flag) {
                            // 刷新动画帧
                            MapRenderer.this.refresh();
                        }
                        MapRenderer.this.view.requestRender();
                    }
                });
            }
        };
        engine.setCameraListener(this);

        // The style's background image and color are used when a style is set, otherwise fixed
        // fallback values; the clear color is applied on every surface creation.
        if (backgroundLayer == null) {
            if (null != style) {
                backgroundLayer = new BackgroundLayer(engine, style.getBackgroundImage(), style.getBackgroundColor());
            } else {
                backgroundLayer = new BackgroundLayer(engine, 0.1f, 0.4f, 0.5f);
            }
        }
        backgroundLayer.applyClearColor();
        // Standard alpha blending: the source is weighted by its alpha and the destination by one
        // minus that alpha.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        // Called directly from onSurfaceCreated, so onInitializeCompleted runs on the GL thread.
        if (initListener != null) {
            initialized.compareAndSet(false, true);
            initListener.onInitializeCompleted();
        }
    }

    /**
     * Both callbacks are delivered on the main thread.
     */
    interface RenderListener {

        void onReadyToRender();

        void onLayerLoaded(String layer);

    }

}
