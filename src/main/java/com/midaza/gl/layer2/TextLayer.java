/*
 * Builds text and logo labels from features and draws them with a textured program in
 * collision-priority order. The constructor merges the feature collections and keeps only features
 * whose text style is visible and that have something to show. It then sorts the labels with
 * CollisionManager.priorityComparator and compiles the shader. updateLabel replaces a label's text
 * by rebuilding its TextFeature and sorting again. onDraw draws and then updates every label,
 * unless the camera zoom level is above 110.0.
 */
package com.midaza.gl.layer2;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.plugin.IBitmapLoader;
import com.midaza.gl.shader.TexturedProgram;
import com.midaza.gl.scene.CollisionManager;
import com.midaza.gl.render.feature.TextFeature;
import com.midaza.gl.texture.BitmapRequester;
import com.midaza.gl.style.Style;
import com.midaza.gl.style.StyleData.TextStyleData;
import com.midaza.gl.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TextLayer extends AbstractOverlay {
    private FeatureCollection features;
    private TexturedProgram program;
    private List<TextFeature> items = new ArrayList<>();
    private final BitmapRequester bitmapCache;

    public TextLayer(AbstractMapView mapView, IBitmapLoader bitmapLoader, String layerName, FeatureCollection... featureCollection) {
        super(mapView, layerName);
        features = FeatureCollection.fromMultiFeatureCollection(featureCollection);
        bitmapCache = new BitmapRequester(mapView.getContext(), bitmapLoader);
        for (Feature feature : features.getFeatures()) {
            TextStyleData style = mapView.getStyleManager().getTextStyle(this.name, feature);
            if (style == null) {
                continue;
            }
            if (!style.visible) {
                continue;
            }
            // Area text layers need a non-empty value under the style's displayKey; no label is
            // created when there is nothing to print.
            if (layerName.equals("areaText")) {
                String text = feature.getStringProperty(style.displayKey);
                if (StringUtils.isEmpty(text)) {
                    continue;
                }
                items.add(new TextFeature(this, style, feature));
            } else {
                // Other layers need a valid style. Beyond that, a text field equal to the LOCAL
                // data source string needs no further check; otherwise the feature needs a
                // non-empty logo name under the style's logoKey.
                if (!style.isValid()) {
                    continue;
                } else if (StringUtils.isEqual(style.textField, Style.DataSource.LOCAL.toString())) {
                    items.add(new TextFeature(this, style, feature));
                } else {
                    String logoName = feature.getStringProperty(style.logoKey);
                    if (StringUtils.isEmpty(logoName)) {
                        continue;
                    }
                    items.add(new TextFeature(this, style, feature));
                }
            }

        }
        // Sorting once here fixes the drawing order; updateLabel sorts again after adding a
        // replacement.
        Collections.sort(items, CollisionManager.priorityComparator);
        String vs = "uniform mat4 viewMatrix;\n" +
                "uniform mat4 projectionMatrix;\n" +
                "uniform mat4 modelMatrix;\n" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TextureCoordinates;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main()\n" +
                "{\n" +
                "    v_TextureCoordinates = a_TextureCoordinates;\n" +
                "    gl_Position = projectionMatrix * viewMatrix * modelMatrix * a_Position;\n" +
                "}";

        // The output keeps the texture's colour and multiplies its alpha by u_Opacity.
        String fs = "precision mediump float;\n" +
                "uniform sampler2D u_TextureUnit;\n" +
                "uniform float u_Opacity;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 textureColor = texture2D(u_TextureUnit, v_TextureCoordinates);\n" +
                "    float textureOpacity = textureColor.w;\n" +
                "    gl_FragColor = vec4(textureColor.x,textureColor.y,textureColor.z,textureOpacity * u_Opacity);\n" +
                "}";
        program = new TexturedProgram(vs, fs);
    }


    /**
     * Linear search that returns the first label whose feature id equals id; an empty id or no
     * match gives null.
     */
    public TextFeature findItem(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        for (TextFeature item : items) {
            Feature feature = item.getFeature();
            if (feature == null) {
                continue;
            }
            if (StringUtils.isEqual(feature.getId(), id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns false and changes nothing when no label has this id, its style is missing or hidden,
     * or the text is already the same. For example, calling it twice with "Hall B" updates only
     * the first time.
     */
    public boolean updateLabel(String idOrGbId, String labelText) {
        TextFeature item = findItem(idOrGbId);
        if (item == null) {
            return false;
        }
        Feature feature = item.getFeature();
        if (feature == null) {
            return false;
        }
        TextStyleData textStyle = map.getStyleManager().getTextStyle(name, feature);
        if (textStyle == null) {
            return false;
        }
        if (!textStyle.visible) {
            return false;
        }
        String oldLabelText = feature.getStringProperty(textStyle.displayKey);
        if (StringUtils.isEqual(oldLabelText, labelText)) {
            return false;
        }
        // The new text is written into the feature's own properties, so the feature itself
        // changes, not just the label.
        feature.getProperties().put(textStyle.displayKey, labelText);
        // The old label is removed and released before a replacement is built from the updated
        // feature. The extra true argument is passed only on this path.
        items.remove(item);
        item.release();
        items.add(new TextFeature(this, textStyle, feature, true));
        // Sorting again is needed because the replacement was appended at the end of the list.
        Collections.sort(items, CollisionManager.priorityComparator);
        return true;
    }

    @Override
    protected void onDraw(AbstractMapView mapView) {
        double level = mapView.getCamera().getZoomLevel();
        // Above zoom level 110.0 nothing is drawn; at exactly 110.0 labels still draw.
        if (level > 110.0) {
            return;
        }
        mapView.disableDepthTest();
        program.useProgram();

        for (TextFeature item : items) {

            // Each label draws with the program first, and update is then called on it with the
            // map view.
            item.drawTo(program);
            item.update(mapView);
        }
    }


    @Override
    public void release() {
        super.release();
        for (TextFeature item : items) {
            item.release();
        }
        program.deleteProgram();
    }

    public BitmapRequester getBitmapCache() {
        return bitmapCache;
    }


}
