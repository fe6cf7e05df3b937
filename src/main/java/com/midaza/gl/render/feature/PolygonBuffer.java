/*
 * Builds and draws one mesh for a list of polygon features and lets callers recolor single
 * features afterwards. On first draw a PolygonBuildTask triangulates each feature into top faces
 * at the style's depth. When that depth is positive it also adds wall quads from ground to depth
 * along every ring edge, and the render thread then uploads the result through uploadMesh and sets
 * loadState to 1. Recoloring changes the vertex colors stored under a feature id in meshData,
 * records the id in dirtyIds and rewrites the GPU color buffer; restoreFeature and flush put back
 * the layer's fill color.
 */
package com.midaza.gl.render.feature;

import android.opengl.GLES20;

import org.locationtech.jts.geom.Coordinate;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.math.vector.Vec3;
import com.midaza.gl.model.Feature;
import com.midaza.gl.vertex.Vertex;
import com.midaza.gl.vertex.VertexCollection;
import com.midaza.gl.layer2.FeatureLayer;
import com.midaza.gl.style.StyleData;
import com.midaza.gl.utils.ColorUtils;
import com.midaza.gl.utils.StringUtils;

import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class PolygonBuffer extends FeatureBuffer {
    private List<Feature> features;
    /**
     * Used as a set: keys are ids of features whose color was overridden, and every value put is
     * null.
     */
    private HashMap<String, String> dirtyIds = new HashMap<>();

    private final StyleData.PolygonStyleData style;

    PolygonBuffer(FeatureLayer layer, StyleData.PolygonStyleData style, List<Feature> features) {
        super(layer);
        this.features = features;
        this.style = style;
    }

    /**
     * Rewrites the whole color buffer from offset 0, reusing the client-side buffer kept by
     * uploadMesh. colors must not be longer than that buffer, or put throws
     * BufferOverflowException; each put is followed by a rewind so glBufferSubData reads from the
     * start.
     */
    private void uploadColors(float[] colors) {
        // 更新渲染数据
        vertexBuffer.position(0);
        vertexBuffer.put(colors).position(0);

        vertexBuffer.position(0);
        vertexBuffer.put(colors).position(0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorBufferId);
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, colors.length * 4, vertexBuffer);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        vertexBuffer.clear();
    }

    /**
     * Recolors the vertices labelled name and re-sends the full color array. name is marked dirty
     * whether or not setColorByName found it.
     */
    public void setFeatureColor(String name, int argb) {
        if (loadState.get() != 1) return;

        float redFraction = ColorUtils.getRedFraction(argb);
        float greenFraction = ColorUtils.getGreenFraction(argb);
        float blueFraction = ColorUtils.getBlueFraction(argb);
        float alphaFraction = ColorUtils.getAlphaFraction(argb);
        meshData.setColorByName(name,
                redFraction, greenFraction, blueFraction, alphaFraction);

        uploadColors(meshData.getTexCoordArray());
        dirtyIds.put(name, null);
    }

    @Override
    protected void onInit(CountDownLatch begin) {
        // The build runs through the resource manager with the layer's latch, and the task holds
        // only a weak reference.
        layer.getMap().getResourceManager().postWithLatch(
                new PolygonBuildTask(),
                new WeakReference<PolygonBuffer>(this),
                begin);
    }

    /**
     * Applies one color to several ids and uploads once at the end. Returns true if at least one
     * id was found, and false if none was or the mesh is not loaded yet.
     */
    public boolean setColors(int argb, String[] ids) {
        if (loadState.get() != 1) return false;
        float redFraction = ColorUtils.getRedFraction(argb);
        float greenFraction = ColorUtils.getGreenFraction(argb);
        float blueFraction = ColorUtils.getBlueFraction(argb);
        float alphaFraction = ColorUtils.getAlphaFraction(argb);
        boolean needUpdate = false;
        for (String id : ids) {
            boolean ok =
                    meshData.setColorByName(id,
                            redFraction, greenFraction, blueFraction, alphaFraction);
            if (ok) {
                dirtyIds.put(id, null);
                needUpdate = ok;
            }
        }

        if (needUpdate)
            uploadColors(meshData.getTexCoordArray());
        return needUpdate;
    }

    public boolean contains(String name) {
        return null != findFeature(name);
    }

    /**
     * Like setColors, but each id has its own color; an empty map returns false and uploads
     * nothing.
     */
    public boolean updateAll(HashMap<String, Integer> colors) {
        if (loadState.get() != 1) return false;
        float redFraction;
        float greenFraction;
        float blueFraction;
        float alphaFraction;
        boolean needUpdate = false;
        for (Map.Entry<String, Integer> vertexEntry : colors.entrySet()) {
            String id = vertexEntry.getKey();
            // Unboxing a null color value throws NullPointerException.
            int argb = vertexEntry.getValue();
            redFraction = ColorUtils.getRedFraction(argb);
            greenFraction = ColorUtils.getGreenFraction(argb);
            blueFraction = ColorUtils.getBlueFraction(argb);
            alphaFraction = ColorUtils.getAlphaFraction(argb);
            boolean ok =
                    meshData.setColorByName(id,
                            redFraction, greenFraction, blueFraction, alphaFraction);
            if (ok) {
                dirtyIds.put(id, null);
                needUpdate = ok;
            }
        }

        if (needUpdate)
            uploadColors(meshData.getTexCoordArray());
        return needUpdate;
    }

    /**
     * Linear search by id; the first match wins when ids repeat, and null means not found.
     */
    public Feature findFeature(String name) {
        for (Feature feature : features) {
            if (StringUtils.equals(feature.getId(), name))
                return feature;
        }
        return null;
    }

    @Override
    protected boolean isCulled(AbstractMapView mapView) {
        // Never culled, so a loaded buffer draws whenever its opacity is not 0.
        return false;
    }

    /**
     * Puts back the layer's fill color for a recolored feature. Returns false when name was never
     * recolored, the feature is gone, or getFillColor throws; in the last case name stays dirty.
     */
    public boolean restoreFeature(String name) {
        if (loadState.get() != 1) return false;
        if (dirtyIds.containsKey(name)) {
            Feature feature = findFeature(name);
            if (feature == null)
                return false;
            try {
                int argb = layer.getFillColor(feature);
                setFeatureColor(name, argb);
                // Removed after setFeatureColor, which re-adds name to dirtyIds; removing it
                // earlier would leave it marked.
                dirtyIds.remove(name);
                return true;
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    @Override
    public double getDepth() {
        // Example: style height 20 at map scale 100 gives depth 0.2; a zero or negative depth
        // means no walls are built.
        return style.height / layer.getMap().getMapScale();
    }

    /**
     * Restores the layer fill color of every dirty feature in one pass and uploads once. Ids whose
     * feature is missing or whose getFillColor throws keep their current color but are still
     * dropped from dirtyIds.
     */
    public void flush() {
        if (dirtyIds.size() == 0) return;

        for (String id : dirtyIds.keySet()) {
            Feature feature = findFeature(id);
            if (feature == null) continue;
            try {
                int argb = layer.getFillColor(feature);

                float redFraction = ColorUtils.getRedFraction(argb);
                float greenFraction = ColorUtils.getGreenFraction(argb);
                float blueFraction = ColorUtils.getBlueFraction(argb);
                float alphaFraction = ColorUtils.getAlphaFraction(argb);
                meshData.setColorByName(id, redFraction, greenFraction, blueFraction, alphaFraction);
            } catch (Exception ignore) {
            }
        }
        dirtyIds.clear();

        uploadColors(meshData.getTexCoordArray());
    }

    private static class PolygonBuildTask extends WeakHolder<PolygonBuffer> {

        /**
         * Fills fillStyle with each feature's triangles and, when build_border is set, bordersMap
         * with its rings, both keyed by feature id, so features sharing an id merge. Returns the
         * triangle count and the wall index count.
         */
        private int[] buildIndices(PolygonBuffer buffer,
                                   HashMap<String, List<DelaunayTriangle>> fillStyle,
                                   HashMap<String, List<Coordinate[]>> bordersMap,
                                   boolean build_border) {
            int contour_size = 0;
            int border_size = 0;

            List<DelaunayTriangle> list;
            List<Coordinate[]> listLine;
            List<Coordinate[]> coordinates;
            for (Feature feature : buffer.features) {
                coordinates = new ArrayList<>();
                String id = feature.getId();
                GeometryConverter.collectPointSets(buffer.layer.getMap(), feature, coordinates);

                for (Coordinate[] positions : coordinates) {
                    // feature 中 所有 point 点序
                    list = GeometryConverter.toShapePoints(positions);
                    List<DelaunayTriangle> featureShapePoints = fillStyle.get(id);

                    if (null == featureShapePoints) {
                        fillStyle.put(feature.getId(), list);
                    } else {
                        featureShapePoints.addAll(list);
                    }

                    contour_size += list.size();

                    if (!build_border) {
                        continue;
                    }

                    listLine = bordersMap.get(id);
                    if (null == listLine) {
                        listLine = new ArrayList<Coordinate[]>();
                        bordersMap.put(id, listLine);
                    }

                    listLine.add(positions);
                    // A ring of n points has n - 1 edges, each a quad of 2 triangles with 3
                    // indices; a closed square ring of 5 points adds 4 * 6 = 24.
                    border_size = border_size + (positions.length - 1) * 2 * 3;
                }
            }
            // 计算指针个数
            return new int[]{contour_size, border_size};
        }

        @Override
        public void run(WeakReference<PolygonBuffer> weakReference) {
            final PolygonBuffer polygonBuffer = weakReference == null ? null : weakReference.get();
            if (polygonBuffer == null) return;
            // Depth is read once here and used for both the top face height and the wall tops.
            final float polygon_depth = (float) polygonBuffer.getDepth();
            boolean build_border = polygon_depth > 0;

            HashMap<String, List<DelaunayTriangle>> fillStyle = new HashMap<String, List<DelaunayTriangle>>();
            HashMap<String, List<Coordinate[]>> bordersMap = new HashMap<String, List<Coordinate[]>>();

            int[] array = buildIndices(polygonBuffer, fillStyle, bordersMap, build_border);
            int contour_size = array[0];
            int border_size = array[1];

            // 轮廓
            final VertexCollection meshData = new VertexCollection();

            // Three indices per fill triangle plus the wall indices; for example, 10 triangles and
            // one 24-index ring give 54.
            final int indexCount = contour_size * 3 + border_size;
            final short[] indices = new short[indexCount];

            int ind = 0;
            TriangulationPoint vertex;

            // Every fill vertex starts with the style's fill color, stored as texture coordinates,
            // which uploadMesh later sends as the color buffer.
            float redFraction = ColorUtils.getRedFraction(polygonBuffer.style.fillColor);
            float greenFraction = ColorUtils.getGreenFraction(polygonBuffer.style.fillColor);
            float blueFraction = ColorUtils.getBlueFraction(polygonBuffer.style.fillColor);
            float alphaFraction = ColorUtils.getAlphaFraction(polygonBuffer.style.fillColor);

            Set<Map.Entry<String, List<DelaunayTriangle>>> entries = fillStyle.entrySet();
            for (Map.Entry<String, List<DelaunayTriangle>> entry : entries) {
                String label = entry.getKey();

                for (DelaunayTriangle geometry : entry.getValue()) {
                    for (TriangulationPoint point : geometry.points) {
                        vertex = point;
                        Vertex ver = new Vertex();
                        // 设置 属性
                        ver.label = label;
                        // Top-face vertices sit at z = polygon_depth and carry the feature id as
                        // label so setColorByName can find them.
                        ver.setColor(0.0f, 0.0f, 1.0f)
                                .setTexCoords(redFraction, greenFraction, blueFraction, alphaFraction)
                                .setPosition(vertex.getXf(), vertex.getYf(), polygon_depth);

                        // The index is narrowed to 16 bits to match the unsigned-short draw, so
                        // the mesh must stay within 65536 vertices.
                        int index = meshData.getOrAddIndex(ver);
                        indices[ind++] = (short) index;
                    }
                }

                if (!build_border) {
                    continue;
                }

                // 边界颜色
                float br = 1.0f * redFraction;
                float bg = 1.0f * greenFraction;
                float bb = 1.0f * blueFraction;
                for (Coordinate[] positions : bordersMap.get(label)) {
                    if (null == positions) continue;

                    Coordinate p1;
                    Coordinate p2;

                    // Each consecutive pair of ring points becomes one wall quad, split into
                    // triangles (1, 2, 4) and (1, 4, 3).
                    for (int i = 0; i < positions.length - 1; i++) {
                        p1 = positions[i];
                        p2 = positions[i + 1];

                        // Rotating the edge (dx, dy) by 90 degrees gives (-dy, dx) as the wall
                        // normal; edge (0,0) to (2,0) yields (0, 2, 0), normalized to (0, 1, 0).
                        Vec3 borderVec = new Vec3((float) -(p2.y - p1.y), (float) (p2.x - p1.x), 0.0f);
                        borderVec.normalizeInPlace();

                        float nowX = borderVec.getX();
                        float nowY = borderVec.getY();

                        // ver1 and ver3 are the edge ends at ground level, ver2 and ver4 the same
                        // ends at polygon_depth; all use the fill color's RGB and the fill alpha.
                        Vertex ver1 = new Vertex(label, (float) p1.x, (float) p1.y, 0.0f,
                                br, bg, bb, alphaFraction,
                                nowX, nowY, 0.0f);
                        Vertex ver2 = new Vertex(label, (float) p1.x, (float) p1.y, polygon_depth,
                                br, bg, bb, alphaFraction,
                                nowX, nowY, 0.0f);

                        Vertex ver3 = new Vertex(label, (float) p2.x, (float) p2.y, 0.0f,
                                br, bg, bb, alphaFraction,
                                nowX, nowY, 0.0f);
                        Vertex ver4 = new Vertex(label, (float) p2.x, (float) p2.y, polygon_depth,
                                br, bg, bb, alphaFraction,
                                nowX, nowY, 0.0f);

                        // 将坐标点 加入到 mesh
                        short idx1 = (short) meshData.getOrAddIndex(ver1);
                        short idx2 = (short) meshData.getOrAddIndex(ver2);
                        short idx3 = (short) meshData.getOrAddIndex(ver3);
                        short idx4 = (short) meshData.getOrAddIndex(ver4);

                        // 第一个三角形
                        indices[ind++] = idx1;
                        indices[ind++] = idx2;
                        indices[ind++] = idx4;

                        // 第二个三角形
                        indices[ind++] = idx1;
                        indices[ind++] = idx4;
                        indices[ind++] = idx3;
                    }
                }
            }

            // UPLOAD TO GPU
            polygonBuffer.layer.getMap().runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the render thread because uploadMesh issues GL calls. loadState
                    // changes only after the upload, so draw never binds buffers before they
                    // exist.
                    polygonBuffer.uploadMesh(indices, indexCount, meshData);
                    polygonBuffer.loadState.compareAndSet(0, 1);
                    polygonBuffer.layer.getMap().requestRender();
                }
            });
        }
    }
}
