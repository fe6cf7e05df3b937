/*
 * Builds and draws one feature's polygon as a filled, raised surface, optionally with vertical
 * walls along its outline. The constructor fixes the extrusion height as the style height divided
 * by the map scale, and caches the style fill colour as RGBA fractions. onInit posts an
 * AreaBuildTask, holding only a weak reference, to the map's resource manager together with the
 * caller's latch. The task triangulates each ring through GeometryConverter and assembles vertices
 * and short indices. It then sets the culling centre and extent, and hands the GPU upload to the
 * render thread, which moves loadState from 0 to 1. setColor and applyPendingColor later overwrite
 * the colour buffer through uploadColors.
 */
package com.midaza.gl.render.feature;

import android.opengl.GLES20;
import android.support.annotation.ColorInt;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Point;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.math.vector.Vec3;
import com.midaza.gl.model.Feature;
import com.midaza.gl.scene.GlBuffer;
import com.midaza.gl.vertex.Vertex;
import com.midaza.gl.vertex.VertexCollection;
import com.midaza.gl.layer2.FeatureLayer;
import com.midaza.gl.style.StyleData;
import com.midaza.gl.utils.ColorUtils;

import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 绘制区域
 */
public class AreaFill extends FeatureBuffer {

    private Feature feature;
    /**
     * Number of fill indices, three per triangle over all rings; the build task sets it and adds
     * the wall indices on top to form indexCount.
     */
    private int vertexCount = 0;

    /**
     * Centroid in render units, (world - offset) / mapScale; for example a centroid x of 1050 with
     * offsetX 1000 and scale 10 gives 5. isCulled reads it.
     */
    private float centerX;
    private float centerY;
    /**
     * Larger side of the geometry's envelope divided by the map scale, passed to the frustum test
     * as the size of the bounding volume.
     */
    private double extent;
    /**
     * Holds getDepth(), the extrusion height, and is used as the z of the culling centre rather
     * than as a size.
     */
    private float radius;
    /**
     * Extrusion height in render units; for example a style height of 30 at scale 10 gives 3. Fill
     * vertices sit at this z, and a value of 0 or less suppresses walls.
     */
    private float lineWidth = 0.0f;

    /**
     * Fill colour fractions from loadStyleColor; the build task writes them into every fill
     * vertex's tex coords and into every wall vertex's colour.
     */
    private float red;
    private float green;
    private float blue;
    private float alpha;

    /**
     * Set by setColor and cleared by applyPendingColor, so that each pending change is handled by
     * one caller only.
     */
    private AtomicBoolean colorDirty = new AtomicBoolean(false);

    private final StyleData.PolygonStyleData style;

    AreaFill(FeatureLayer layer, StyleData.PolygonStyleData styleData, Feature feature) {
        super(layer);
        this.feature = feature;
        this.style = styleData;
        this.lineWidth = styleData.height / layer.getMap().getMapScale();
        loadStyleColor();
    }

    /**
     * Copies the floats into the shared vertexBuffer staging buffer from position 0, then
     * overwrites the start of the GPU buffer colorBufferId with colors.length * 4 bytes (4 bytes
     * per float). It needs a current GL context, and an array longer than the staging buffer's
     * capacity makes put throw BufferOverflowException.
     */
    private void uploadColors(final float[] colors) {
        vertexBuffer.position(0);
        vertexBuffer.put(colors).position(0);
        vertexBuffer.position(0);
        vertexBuffer.put(colors).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorBufferId);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, colors.length * 4, vertexBuffer);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        vertexBuffer.clear();
    }

    private void updateGeometry(AbstractMapView mapView) {
        // 中心点
        Point center = feature.getGeometry().getCentroid();
        centerX = (float) (center.getX() - mapView.getOffsetX()) / mapView.getMapScale();
        centerY = (float) (center.getY() - mapView.getOffsetY()) / mapView.getMapScale();
        // The depth is used as the z of the culling centre, so the test is centred at the height
        // of the fill surface.
        radius = (float) getDepth();
        // 半径
        extent = feature.getGeometry().getEnvelopeInternal().maxExtent() / mapView.getMapScale();
    }

    /**
     * Reads the style fill colour once; setColor does not change these fields, so later builds
     * still use the style colour.
     */
    private void loadStyleColor() {
        red = ColorUtils.getRedFraction(style.fillColor);
        green = ColorUtils.getGreenFraction(style.fillColor);
        blue = ColorUtils.getBlueFraction(style.fillColor);
        alpha = ColorUtils.getAlphaFraction(style.fillColor);
    }

    @Override
    protected void onInit(CountDownLatch latch) {
        // The weak reference lets the task skip an AreaFill that has already been collected
        // instead of keeping it alive.
        layer.getMap().getResourceManager().postWithLatch(new AreaBuildTask(), new WeakReference<>(this), latch);
    }



    @Override
    protected boolean isCulled(AbstractMapView mapView) {
        // At zoom level 20 or higher nothing is culled; below it, the area is culled when the
        // sphere test fails. The aspect ratio is cast to float first to avoid integer division.
        return mapView.getZoomLevel2() < 20 && !mapView.getCamera().spereInFrustum(
                new Vec3(centerX, centerY, radius), extent, mapView.getFarClip(), mapView.getNearClip(),
                mapView.getBaseDistance(), ((float) mapView.getViewWidth()) / mapView.getViewHeight());
    }

    /**
     * Returns the extrusion height, which also feeds radius.
     */
    @Override
    public double getDepth() {
        return lineWidth;
    }

    /**
     * Builds one RGBA quadruple per meshData entry (3 entries give 12 floats) and uploads it at
     * once, so it must run on the GL thread. It then flags colorDirty, so the next
     * applyPendingColor uploads the mesh's tex-coord array, where the fill vertices keep the style
     * colour.
     */
    public void setColor(@ColorInt int color) {
        float r = ColorUtils.getRedFraction(color);
        float g = ColorUtils.getGreenFraction(color);
        float b = ColorUtils.getBlueFraction(color);
        float a = ColorUtils.getAlphaFraction(color);

        float[] result = new float[meshData.size() * 4];
        for (int i = 0, pos = 0; i < meshData.size(); i++) {
            result[pos++] = r;
            result[pos++] = g;
            result[pos++] = b;
            result[pos++] = a;
        }
        uploadColors(result);

        colorDirty.compareAndSet(false, true);
    }

    public Feature getFeature() {
        return feature;
    }

    /**
     * The compare-and-set returns true for only one caller per pending change and uploads on that
     * call only, which again requires the GL thread.
     */
    public boolean applyPendingColor() {
        if (colorDirty.compareAndSet(true, false)) {
            uploadColors(meshData.getTexCoordArray());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static, so it holds no hidden reference to the AreaFill; it reaches the area only through
     * the weak reference, and GL work goes back through runOnRenderThread.
     */
    private static class AreaBuildTask extends GlBuffer.WeakHolder<AreaFill> {

        @Override
        public void run(WeakReference<AreaFill> layerRef) {
            // A missing or collected reference leaves the area unbuilt, with loadState unchanged.
            final AreaFill area = layerRef == null ? null : layerRef.get();
            if (area == null) {
                return;
            }
            final AbstractMapView mapView = area.layer.getMap();

            final List<Coordinate[]> outLines = new ArrayList<>();
            List<List<DelaunayTriangle>> shapePointsList = new ArrayList<>();
            // outLines receives one projected coordinate array per polygon part, and edges is the
            // sum of (coordinates - 1) over the parts.
            int edges = GeometryConverter.collectPointSets(mapView, area.feature, outLines);

            int triNum = 0;
            for (Coordinate[] coordinates : outLines) {
                List<DelaunayTriangle> shapePoints = GeometryConverter.toShapePoints(coordinates);
                shapePointsList.add(shapePoints);
                triNum += shapePoints.size();
            }

            // For example, a square triangulated into 2 triangles gives 6 fill indices.
            area.vertexCount = triNum * 3;
            // Walls are built for every category except the four listed.
            boolean needWall = (area.feature.getCategory() != 22001000L) && (area.feature.getCategory() != 22004000L)
                    && area.feature.getCategory() != 22086000L && area.feature.getCategory() != 22082000L;
            // Each edge adds two triangles, which is 6 indices. A closed square with 5 coordinates
            // has 4 edges, giving 24, and with 6 fill indices indexCount is 30.
            int indexCount = needWall && area.lineWidth > 0 ? edges * 2 * 3 : 0;
            area.indexCount = area.vertexCount + indexCount;
            // Indices are 16-bit shorts and are filled fill-first, then walls, ring by ring, in
            // step with pos.
            final short[] indices = new short[area.indexCount];

            final VertexCollection vc = new VertexCollection();
            int pos = 0;

            for (int p = 0; p < shapePointsList.size(); p++) {
                List<DelaunayTriangle> triangles = shapePointsList.get(p);
                Coordinate[] vertexes = outLines.get(p);
                for (DelaunayTriangle triangle : triangles) {
                    TriangulationPoint[] pts = triangle.points;
                    for (TriangulationPoint xy : pts) {
                        Vertex v = new Vertex();
                        // Fill vertices get a fixed colour of (0, 0, 1) and carry the style colour
                        // in their tex coords. z is lineWidth, so the roof lies at the top edge of
                        // the walls.
                        v.setColor(0f, 0f, 1.0f).setTexCoords(area.red, area.green, area.blue, area.alpha)
                                .setPosition(xy.getXf(), xy.getYf(), area.lineWidth);
                        int idx = vc.getOrAddIndex(v);
                        indices[pos++] = (short) idx;
                    }
                }

                // 围墙
                if (needWall && area.lineWidth > 0) {
                    float red = 1.0f * area.red;
                    float green = 1.0f * area.green;
                    float blue = 1.0f * area.blue;
                    // Walks consecutive coordinate pairs, length - 1 segments per ring, which
                    // matches how collectPointSets counted edges.
                    for (int i = 0; i < vertexes.length - 1; i++) {
                        Coordinate xy0 = vertexes[i];
                        Coordinate xy1 = vertexes[i + 1];
                        // 左手（右手）法则
                        Vec3 v = new Vec3(
                                (float) -(xy1.y - xy0.y), (float) (xy1.x - xy0.x), 0.0f);
                        // The perpendicular is (-dy, dx); for an edge from (0,0) to (2,0) it is
                        // (0,2), which normalises to (0,1). All four wall vertices share it as
                        // their normal.
                        v.normalizeInPlace();//法向量
                        float vx = v.getX();
                        float vy = v.getY();

                        // 围墙构成如下面所示：
                        // v0    v2
                        //
                        //
                        // v1    v3
                        Vertex v0 = new Vertex((float) xy0.x, (float) xy0.y, 0.0f,
                                red, green, blue, area.alpha, vx, vy, 0.0f);
                        // v0 and v2 lie at z 0, while v1 and v3 lie at the roof height.
                        Vertex v1 = new Vertex((float) xy0.x, (float) xy0.y, area.lineWidth,
                                red, green, blue, area.alpha, vx, vy, 0.0f);
                        Vertex v2 = new Vertex((float) xy1.x, (float) xy1.y, 0.0f,
                                red, green, blue, area.alpha, vx, vy, 0.0f);
                        Vertex v3 = new Vertex((float) xy1.x, (float) xy1.y, area.lineWidth,
                                red, green, blue, area.alpha, vx, vy, 0.0f);
                        int ti0 = vc.getOrAddIndex(v0);
                        int ti1 = vc.getOrAddIndex(v1);
                        int ti2 = vc.getOrAddIndex(v2);
                        int ti3 = vc.getOrAddIndex(v3);
                        // The two triangles (v0,v1,v3) and (v0,v3,v2) cover the wall quad.
                        indices[pos++] = (short) ti0;
                        indices[pos++] = (short) ti1;
                        indices[pos++] = (short) ti3;
                        indices[pos++] = (short) ti0;
                        indices[pos++] = (short) ti3;
                        indices[pos++] = (short) ti2;
                    }
                }
            }
            // The culling centre and extent are computed before the upload is queued, so they are
            // ready before loadState becomes 1.
            area.updateGeometry(mapView);
            // GL buffer creation must happen on the render thread.
            mapView.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    area.uploadMesh(indices, area.indexCount, vc);
                    // The state advances only from 0, so a state already set elsewhere is not
                    // overwritten.
                    area.loadState.compareAndSet(0, 1);
                    mapView.requestRender();
                }
            });
        }
    }
}
