/*
 * Builds outline renderers for map area features and draws them with one shader that takes a
 * colour per vertex. The constructor merges the given feature collections and turns each feature
 * whose polygon style is visible and has an outline into a renderer. It then compiles the shader
 * and fixes the model matrix. For the layer named "areaLine", features are batched by AreaKey, so
 * all features sharing height, outline width and outline colour go into one LineRenderer; any
 * other layer gives each feature its own FeatureLine. onDraw hands the shared program to every
 * renderer before it draws, and release frees the program and every renderer.
 */
package com.midaza.gl.layer2;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.math.Matrix4;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.shader.LightingProgram;
import com.midaza.gl.render.feature.AbstractFeatureRenderer;
import com.midaza.gl.render.feature.FeatureLine;
import com.midaza.gl.render.feature.LineRenderer;
import com.midaza.gl.style.StyleData.PolygonStyleData;
import com.midaza.gl.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaLayer extends AbstractOverlay {

    /**
     * Renderers are built once in the constructor. onDraw and release walk this list in order. In
     * the areaLine case that order follows HashMap iteration and is not fixed.
     */
    private List<AbstractFeatureRenderer> items = new ArrayList<>();
    private LightingProgram program;

    public AreaLayer(AbstractMapView mapView, String layerName, FeatureCollection... featureCollection) {
        this(mapView, layerName, 0, featureCollection);
    }

    public AreaLayer(AbstractMapView mapView, String layerName, float zIndex, FeatureCollection... featureCollection) {
        super(mapView, layerName, zIndex);
        FeatureCollection collection = FeatureCollection.fromMultiFeatureCollection(featureCollection);
        buildItems(collection);
        initShaders();

    }

    private void buildItems(FeatureCollection collection) {
        if (hasAreaLine()) {
            //按宽度&偏移进行合并
            HashMap<AreaKey, List<Feature>> groups = new HashMap<>();
            for (Feature feature : collection.getFeatures()) {
                PolygonStyleData style = map.getStyleManager().getPolygonStyle(name, feature);
                if (style == null || !style.visible || !style.enableOutLine) {
                    continue;
                }
                Geometry geometry = feature.getGeometry();
                // Besides missing geometry, features whose geometry is a single JTS Polygon are
                // left out of the merged batches. Other geometry types, such as a MultiPolygon,
                // which is not a Polygon subclass, are kept.
                if (geometry == null || geometry instanceof Polygon) {
                    continue;
                }
                // Features whose styles agree on height, outline width and outline colour produce
                // equal keys and share one list. For example, two features both styled with height
                // 10, width 2 and the same colour land in the same LineRenderer.
                AreaKey key = new AreaKey(style);
                if (groups.containsKey(key)) {
                    groups.get(key).add(feature);
                } else {
                    List<Feature> features = new ArrayList<>();
                    features.add(feature);
                    groups.put(key, features);
                }
            }
            for (Map.Entry<AreaKey, List<Feature>> entry : groups.entrySet()) {
                AreaKey key = entry.getKey();
                List<Feature> value = entry.getValue();
                LineRenderer lineRenderer = new LineRenderer(this, key, value);
                items.add(lineRenderer);
            }
        } else {
            // No geometry check is made on this path, so each FeatureLine receives its feature as
            // is.
            for (Feature feature : collection.getFeatures()) {
                PolygonStyleData style = map.getStyleManager().getPolygonStyle(name, feature);
                if (style == null || !style.visible || !style.enableOutLine)
                    continue;
                FeatureLine featureLine = new FeatureLine(this, new AreaKey(style), feature);
                items.add(featureLine);
            }
        }
    }

    private boolean hasAreaLine() {
        return StringUtils.isEqual(name, "areaLine");
    }

    /**
     * Model matrix handed to the shader on every draw; it is set in initShaders.
     */
    private Matrix4 offset = null;

    private void initShaders() {
        String vs = "uniform mat4 viewMatrix;\n" +
                "uniform mat4 projectionMatrix;\n" +
                "uniform mat4 modelMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec4 a_Color;\n" +
                "varying vec4 v_Color;\n" +
                "void main()\n" +
                "{\n" +
                "    v_Color = a_Color;\n" +
                "    gl_Position = projectionMatrix*viewMatrix*modelMatrix*a_Position;\n" +
                "}";

        String fs = "precision mediump float; \n" +
                "varying vec4 v_Color;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = v_Color;\n" +
                "}";
        program = new LightingProgram(vs, fs);
        // With zIndex 0 the map's own model matrix is reused. Otherwise a new matrix that only
        // translates along z by zIndex replaces it; for example, zIndex 3 gives a translation of
        // (0, 0, 3).
        offset = zIndex == 0 ? map.getModelMatrix() : new Matrix4().translate(0, 0, zIndex);
    }


    @Override
    protected void onDraw(AbstractMapView mapView) {
        // Depth testing is on here, unlike GeometryLayer and RoadNetLayer, which turn it off, so
        // outlines are kept or hidden according to depth.
        mapView.enableDepthTest();
        program.useProgram();
        program.setMatrices(mapView.getProjectionMatrix(), mapView.getCamera().getMatrix(), offset);
        for (AbstractFeatureRenderer item : items) {
            // The program is assigned again before each draw, so every renderer draws with this
            // layer's shader whatever it held before.
            item.setShader(program);
            item.draw(mapView);
        }
    }

    /**
     * Value key for batching outlines: height, outline width and outline colour, copied from a
     * PolygonStyleData when the key is built.
     */
    public static class AreaKey {
        public final float height;
        public final float lineWidth;
        public final int lineColor;

        public AreaKey(PolygonStyleData style) {
            this.height = style.height;
            this.lineWidth = style.outLineWidth;
            this.lineColor = style.outLineColor;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AreaKey)) return false;

            AreaKey AreaKey = (AreaKey) o;

            // Float.compare is used instead of ==, so NaN equals NaN here and -0.0f differs from
            // +0.0f.
            if (Float.compare(AreaKey.height, height) != 0) return false;
            if (Float.compare(AreaKey.lineWidth, lineWidth) != 0) return false;
            return lineColor == AreaKey.lineColor;
        }

        @Override
        public int hashCode() {
            // Under float ==, -0.0f != +0.0f is false, so both zeros hash to 0. Keys that differ
            // only in the sign of zero fall in one bucket, while equals still tells them apart.
            int result = (height != +0.0f ? Float.floatToIntBits(height) : 0);
            result = 31 * result + (lineWidth != +0.0f ? Float.floatToIntBits(lineWidth) : 0);
            result = 31 * result + lineColor;
            return result;
        }
    }

    @Override
    public void release() {
        super.release();
        // The shared GL program is deleted first; after that each renderer is released in turn.
        program.deleteProgram();
        for (AbstractFeatureRenderer item : items) {
            item.release();
        }
    }

    @Override
    public int getOrder() {
        return 5;
    }

}
