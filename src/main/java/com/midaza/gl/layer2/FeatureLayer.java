/*
 * Draws styled map features as batched, lit GPU buffers and answers queries about them. The
 * constructor merges the given collections and groups drawable features by polygon style. It turns
 * each group into one or more FeatureBuffer items sorted by depth order. It then posts a
 * listener-notify task through the resource manager with a latch sized to the item count. onDraw
 * sets up the program, matrices and lighting once, then draws each item in turn. The color and
 * state methods find the AreaFill or PolygonBuffer holding a feature id and forward the change to
 * it.
 */
package com.midaza.gl.layer2;

import android.opengl.GLES20;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.MapEngine;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.math.Matrix4;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.render.data.VertexArrays;
import com.midaza.gl.render.feature.AreaFill;
import com.midaza.gl.render.feature.BufferFactory;
import com.midaza.gl.render.feature.FeatureBuffer;
import com.midaza.gl.render.feature.PolygonBuffer;
import com.midaza.gl.listener.Listener;
import com.midaza.gl.resource.ParamTask;
import com.midaza.gl.shader.LightingProgram;
import com.midaza.gl.style.StyleData;
import com.midaza.gl.utils.Logger2;
import com.midaza.gl.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class FeatureLayer extends AbstractOverlay {

    private LightingProgram program;

    private FeatureCollection collection;

    /**
     * Draw order is this list's order after the depth sort in buildItems.
     */
    private List<FeatureBuffer> items;
    private CountDownLatch latch;
    private Matrix4 projection = null;
    /**
     * Never null, because setListener swaps null for NO_OP.
     */
    private Listener listener = Listener.NO_OP;

    public FeatureLayer(AbstractMapView map, String name, float z, FeatureCollection... features) {
        super(map, name, z);
        // Without a style manager nothing is built, so program, collection, items and latch stay
        // null; release checks for this case.
        if (map.getStyleManager() == null) {
            return;
        }
        // The vertex color's alpha is scaled by u_Opacity. The position passes through the model,
        // view and projection matrices, and the normal through the upper 3x3 of normalMatrix.
        String vertShader = "" +
                "uniform mat4 viewMatrix;\n" +
                "uniform mat4 projectionMatrix;\n" +
                "uniform mat4 modelMatrix;\n" +
                "uniform mat4 normalMatrix;\n" +
                "uniform bool u_enableTexture;\n" +
                "uniform float u_Opacity;\n" +
                "attribute vec4 a_Color;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec3 a_Normal;\n" +
                "attribute vec2 a_TextureCoordinates;\n" +
                "varying vec4 v_Color;\n" +
                "varying vec3 v_Normal;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "    v_Normal= mat3(normalMatrix)*a_Normal;\n" +
                "    v_Color = vec4(a_Color.x,a_Color.y,a_Color.z,a_Color.w * u_Opacity);\n" +
                "    if(u_enableTexture){\n" +
                "        v_TextureCoordinates = a_TextureCoordinates;\n" +
                "    }\n" +
                "    gl_Position = projectionMatrix*viewMatrix*modelMatrix*a_Position;\n" +
                "}";

        // The fragment color written is the opacity-scaled vertex color passed in from the vertex
        // shader.
        String fragShader = "" +
                "precision mediump float;\n" +
                "uniform vec3 u_lightPos;\n" +
                "uniform vec4 u_ambientLightColor;\n" +
                "uniform vec4 u_ambientMaterial;\n" +
                "uniform vec4 u_diffuseLightColor;\n" +
                "uniform vec4 u_diffuseMaterial;\n" +
                "uniform bool u_enableTexture;\n" +
                "uniform sampler2D u_TextureUnit;\n" +
                "varying vec4 v_Color;\n" +
                "varying vec3 v_Normal;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 ambientColor=v_Color*u_ambientLightColor*u_ambientMaterial;\n" +
                "    vec3 L=u_lightPos;\n" +
                "    L=normalize(L);\n" +
                "    vec3 n=normalize(v_Normal);\n" +
                "    float diffuseIntensity=max(0.0,dot(L,n));\n" +
                "    vec4 diffuseColor=v_Color*u_diffuseLightColor*u_diffuseMaterial*diffuseIntensity;\n" +
                "    gl_FragColor=v_Color;\n" +
                "}";
        program = new LightingProgram(vertShader, fragShader);

        collection = FeatureCollection.fromMultiFeatureCollection(features);

        items = new ArrayList<>();
        buildItems(collection);
        // The latch count equals the number of buffers built, and the latch is handed to
        // postBlocking together with the notify task.
        latch = new CountDownLatch(items.size());
        // A nonzero z gives a fresh matrix translated along z. A z of 0 uses the map's own model
        // matrix object.
        projection = z != 0 ? new Matrix4().translate(0, 0, z) : map.getModelMatrix();

        // The task reads the listener field when it runs, so a listener set after construction but
        // before the run is the one notified.
        map.getResourceManager().postBlocking(new ParamTask<Object>() {
            @Override
            public void run(Object param) {
                listener.onUpdate();
            }
        }, null, latch);
    }

    public FeatureLayer(AbstractMapView map, String name, FeatureCollection... features) {
        this(map, name, 0, features);
    }

    private void buildItems(FeatureCollection fc) {
        // Logs the input feature count, but only for the layer named "area".
        if (StringUtils.isEqual("area", name)) {
            Logger2.logInfo("poi数量 :" + fc.getFeatures().size());
        }
        HashMap<StyleData.PolygonStyleData, ArrayList<Feature>> groups = groupFeatures(fc);
        for (Map.Entry<StyleData.PolygonStyleData, ArrayList<Feature>> entry : groups.entrySet()) {
            ArrayList<Feature> features = entry.getValue();
            StyleData.PolygonStyleData style = entry.getKey();
            // A single-feature group uses the one-feature factory, while larger groups are batched
            // into one buffer.
            if (features.size() == 1) {
                items.add(BufferFactory.createFromFeature(this, style, features.get(0)));
            } else {
                // large groups are split into buffers of at most 3000 features
                if (features.size() > 3000) {
                    int splitSize = 3000;
                    // Ceiling division. For example, 7000 features leave a remainder, giving 2+1 =
                    // 3 chunks: [0,3000), [3000,6000) and [6000,7000). 6000 features give exactly
                    // 2.
                    int splitNumber = features.size() % splitSize == 0 ? features.size() / splitSize : 1 + features.size() / splitSize;
                    for (int i = 0; i < splitNumber; i++) {
                        int end = (i + 1) * splitSize;
                        end = end > features.size() ? features.size() : end;
                        // subList returns a view backed by the group list, not a separate list.
                        List<Feature> mFeatures = features.subList(i * splitSize, end);
                        FeatureBuffer featureBuffer = BufferFactory.createFromFeatures(this, style, mFeatures);
                        items.add(featureBuffer);
                    }
                } else {
                    items.add(BufferFactory.createFromFeatures(this, style, features));
                }
            }
        }
        if (items.size() > 1) {
            // HashMap iteration order is unspecified, so the DEPTH_ORDER sort is what fixes the
            // order onDraw visits buffers in.
            Collections.sort(items, FeatureBuffer.DEPTH_ORDER);
        }
    }

    private HashMap<StyleData.PolygonStyleData, ArrayList<Feature>> groupFeatures(FeatureCollection fc) {
        HashMap<StyleData.PolygonStyleData, ArrayList<Feature>> groups = new HashMap<>();

        for (Feature feature : fc.getFeatures()) {
            StyleData.PolygonStyleData style = map.getStyleManager().getPolygonStyle(name, feature);

            // Features without a style, with a hidden style, without geometry, or with geometry of
            // type Point are never drawn.
            if (style == null || !style.visible) {
                continue;
            }
            Geometry geometry = feature.getGeometry();
            if (geometry == null) {
                continue;
            }

            if (geometry instanceof Point) {
                continue;
            }

            // Features share a group when their styles are equal under the style's equals and
            // hashCode, and each group keeps the order in which features were first seen.
            ArrayList<Feature> group = groups.get(style);

            if (group == null) {
                group = new ArrayList<Feature>();
                group.add(feature);
                groups.put(style, group);
            } else {
                group.add(feature);
            }
        }

        return groups;
    }


    /**
     * Copies five arrays of the map's light data into lighting uniforms: tangents to light
     * position (3 floats), normals to ambient material, vertices to ambient light color, colors to
     * diffuse light color and texture coordinates to diffuse material. The program must already be
     * in use, as onDraw ensures. When there is no light data, the uniforms keep their previous
     * values.
     */
    private void uploadLighting() {
        VertexArrays lighting = map.getLight();
        if (lighting == null) {
            return;
        }
        GLES20.glUniform3fv(program.lightPositionLocation, 1, lighting.getTangents(), 0);
        GLES20.glUniform4fv(program.ambientMaterialLocation, 1, lighting.getNormals(), 0);
        GLES20.glUniform4fv(program.ambientLightColorLocation, 1, lighting.getVertices(), 0);
        GLES20.glUniform4fv(program.diffuseLightColorLocation, 1, lighting.getColors(), 0);
        GLES20.glUniform4fv(program.diffuseMaterialLocation, 1, lighting.getTexCoords(), 0);
    }

    public int getFillColor(Feature feature) {
        // Looks the style up again on each call rather than reading a built buffer.
        return map.getStyleManager().getPolygonStyle(name, feature).fillColor;
    }

    public Feature findFeature(String id) {
        // Returns the first feature whose "id" property equals id, or null when none does.
        List<Feature> features = filterByProperty("id", id);
        return features.isEmpty() ? null : features.get(0);
    }

    /**
     * Searches the whole merged collection, including features that grouping skipped. It returns
     * new Feature objects for those whose geometry contains the point, ordered by
     * Feature.COMPARATOR_AREA.
     */
    public List<Feature> featuresAt(Coordinate coord) {
        List<Feature> result = new ArrayList<>();

        Point point = MapEngine.GEOMETRY_FACTORY.createPoint(new org.locationtech.jts.geom.Coordinate(coord.x, coord.y));
        for (Feature feature : collection.getFeatures()) {
            if (feature.getGeometry() != null && feature.getGeometry().contains(point)) {
                result.add(new Feature(feature));
            }
        }
        Collections.sort(result, Feature.COMPARATOR_AREA);

        return result;
    }

    public List<Feature> filterByProperty(String name, String value) {
        List<Feature> result = new ArrayList<>();

        for (Feature feature : collection.getFeatures()) {
            // value is the receiver of equals, so it must not be null; a feature without the
            // property never matches.
            if (value.equals(feature.getProperties().get(name))) {
                result.add(new Feature(feature));
            }
        }

        return result;
    }

    public void setListener(Listener listener) {
        this.listener = listener == null ? Listener.NO_OP : listener;
    }

    /**
     * Each AreaFill whose feature id appears in ids takes the state color, and every PolygonBuffer
     * receives the whole id array to apply. The method always returns true.
     */
    public boolean setStateForIds(int state, String[] ids) {
        for (FeatureBuffer featureBuffer : items) {
            if (featureBuffer instanceof AreaFill) {
                for (String areaFillId : ids) {
                    AreaFill areaFill = (AreaFill) featureBuffer;
                    if (StringUtils.isEqual(areaFill.getFeature().getId(), areaFillId)) {
                        areaFill.setColor(state);
                        break;
                    }
                }
            }
            if (featureBuffer instanceof PolygonBuffer) {
                ((PolygonBuffer) featureBuffer).setColors(state, ids);
            }
        }
        return true;
    }

    public boolean setFeatureColor(@NonNull String id, @ColorInt int state) {
        // Returns false only when no buffer holds the id; a found buffer of another type returns
        // true without changing anything.
        FeatureBuffer item = findItem(id);
        if (item != null) {
            if (item instanceof AreaFill) {
                ((AreaFill) item).setColor(state);
            }
            if (item instanceof PolygonBuffer) {
                ((PolygonBuffer) item).setFeatureColor(id, state);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if any AreaFill's feature id has an entry in states, or if any PolygonBuffer
     * reports a change from updateAll.
     */
    public boolean applyStates(HashMap<String, Integer> states) {
        boolean isChange = false;
        for (FeatureBuffer featureBuffer : items) {
            if (featureBuffer instanceof AreaFill) {
                AreaFill af = (AreaFill) featureBuffer;
                if (states.get(af.getFeature().getId()) != null) {
                    af.setColor(states.get(af.getFeature().getId()));
                    isChange = true;
                }
            }

            if (featureBuffer instanceof PolygonBuffer) {
                PolygonBuffer polygonBuffer = (PolygonBuffer) featureBuffer;
                if (polygonBuffer.updateAll(states)) {
                    isChange = true;
                }
            }
        }
        return isChange;
    }

    @Override
    protected void onDraw(AbstractMapView map) {
        // Depth testing is turned on here, unlike in the background layer. Program, matrices and
        // lighting are set once, and every buffer then draws with that shared state.
        map.enableDepthTest();
        program.useProgram();
        program.setMatrices(map.getProjectionMatrix(), map.getCamera().getMatrix(), projection);
        uploadLighting();
        for (FeatureBuffer item : items) {
            item.draw(map);
        }
    }

    public boolean isSelected(String id) {
        FeatureBuffer item = findItem(id);
        if (item == null) {
            return false;
        }
        if (item instanceof AreaFill) {
            // Returns whatever the matching buffer's method reports, or false when no buffer holds
            // the id or the buffer is neither kind.
            return ((AreaFill) item).applyPendingColor();
        }
        if (item instanceof PolygonBuffer) {
            return ((PolygonBuffer) item).restoreFeature(id);
        }
        return false;
    }

    public FeatureBuffer findItem(@NonNull String id) {
        // An empty id returns null at once. Otherwise the first buffer in depth order wins,
        // matched by feature id for an AreaFill and by contains for a PolygonBuffer.
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        FeatureBuffer target = null;

        for (FeatureBuffer featureBuffer : items) {
            if (featureBuffer instanceof AreaFill) {
                if (id.equals(((AreaFill) featureBuffer).getFeature().getId())) {
                    target = featureBuffer;
                    break;
                }
            } else {
                if (featureBuffer instanceof PolygonBuffer) {
                    if (((PolygonBuffer) featureBuffer).contains(id)) {
                        target = featureBuffer;
                        break;
                    }
                }
            }
        }
        return target;
    }

    @Override
    public void release() {
        super.release();
        // items and program are null when the constructor returned early.
        if (items != null) {
            for (FeatureBuffer item : items) {
                item.release();
            }
            items.clear();
        }
        if (program != null) {
            program.deleteProgram();
        }
    }

    @Override
    public int getOrder() {
        // "frame" gives 1, "area" gives 2, and any other name gives the base order 5.
        if (StringUtils.isEqual(name, "frame")) {
            return 1;
        } else if (StringUtils.isEqual(name, "area")) {
            return 2;
        } else {
            return super.getOrder();
        }
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    public boolean refreshStates() {
        // Applies pending colors and flushes every buffer; the method always returns true.
        for (FeatureBuffer item : items) {
            if (item instanceof AreaFill) {
                ((AreaFill) item).applyPendingColor();
            }
            if (item instanceof PolygonBuffer) {
                ((PolygonBuffer) item).flush();
            }
        }
        return true;
    }

    public LightingProgram getProgram() {
        return program;
    }
}
