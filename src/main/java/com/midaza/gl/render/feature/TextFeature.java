/*
 * Shows a text label or icon for one feature on the map scene. Nothing is requested at
 * construction. The first update call without a texture starts loadLabel, at most once per
 * instance because requested is never reset. loadLabel asks the layer's bitmap cache for text with
 * an optional icon (layer named "areaText") or for an icon only, anchored at the geometry's
 * centroid. The cache answers through LabelCallback, which holds the label weakly, stores the
 * texture, adds the label to the scene and throttles collision resolution and render requests.
 * Later update calls draw the texture while the label is visible. release deletes the texture,
 * detaches the callback and removes the label from the scene.
 */
package com.midaza.gl.render.feature;

import android.graphics.RectF;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.cache.TextOption;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.model.Feature;
import com.midaza.gl.scene.Placeable;
import com.midaza.gl.texture.BitmapRequester;
import com.midaza.gl.texture.BitmapTexture;
import com.midaza.gl.texture.Texture;
import com.midaza.gl.layer2.TextLayer;
import com.midaza.gl.shader.ShaderProgram;
import com.midaza.gl.style.Style;
import com.midaza.gl.style.StyleData;
import com.midaza.gl.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 文字或图标
 */
public class TextFeature extends StyledRenderer implements Placeable {

    private final Feature feature;
    private final TextLayer layer;
    private final StyleData.TextStyleData style;
    /**
     * Written by the callback and read by update, getBounds and drawTo; the readers copy it to a
     * local before the null check.
     */
    private BitmapTexture textResult = null;
    private LabelCallback listener;

    private AtomicBoolean visible = new AtomicBoolean(false);
    private AtomicBoolean requested = new AtomicBoolean(false);
    /**
     * The layer name; "areaText" selects text loading, and "facility" changes how a missing logo
     * is treated.
     */
    private final String kind;

    public TextFeature(TextLayer layer, StyleData.TextStyleData styleData, Feature feature) {
        this(layer, styleData, feature, false);
    }

    /**
     * listener is always null here, because the field has no initialiser, so a new callback is
     * always created.
     */
    public TextFeature(TextLayer layer, StyleData.TextStyleData styleData, Feature feature, boolean forceRefresh) {
        this.layer = layer;
        this.feature = feature;
        this.kind = layer.getName();
        this.style = styleData;
        if (listener == null) {
            listener = new LabelCallback(this, forceRefresh);
        }
    }

    private void loadLabel() {
        if (kind.equals("areaText")) {
            loadAreaText();
        } else {
            loadIcon();
        }
    }

    /**
     * A local data source takes its image from the assets folder. Otherwise a logo of "null", or
     * an empty one on the "facility" layer, cancels the request and leaves textResult null, which
     * update then never retries.
     */
    private void loadIcon() {
        String logoUri = feature.getStringProperty(style.logoKey);
        String url;
        if (StringUtils.isEqual(style.textField, Style.DataSource.LOCAL.toString())) {// 本地图片
            url = "file:///android_asset/" + style.logoField;
        } else {
            if ("null".equals(logoUri) || (StringUtils.isNullOrEmpty(logoUri) && StringUtils.isEqual(kind, "facility"))) {
                textResult = null;
                return;
            }
            url = style.iconField + logoUri;
        }
        layer.getBitmapCache().requestUrlBitmap(layer.getMap(), url, style.minZoom, style.maxZoom,
                new Coordinate(feature.getGeometry().getCentroid().getX(), feature.getGeometry().getCentroid().getY()),
                listener, style.anchorX, style.anchorY);
    }

    private void loadAreaText() {
        String text = feature.getStringProperty(style.displayKey);
        TextOption option = null;
        // The text option is built only when the display property is present; without it, option
        // stays null.
        if (!kind.equals("facility") && text != null) {
            option = new TextOption(text, style.textColor, style.strokeColor, style.strokeEnabled, style.strokeWidth, style.fontSize, style.scale, null);
        }
        String logoUri = feature.getStringProperty(style.logoKey);
        String url;
        if (StringUtils.isEqual(style.textField, Style.DataSource.LOCAL.toString())) {// 本地图片
            url = "file:///android_asset/" + style.logoField;
        } else {
            if ("null".equals(logoUri) || (StringUtils.isNullOrEmpty(logoUri) && StringUtils.isEqual(kind, "facility"))) {
                textResult = null;
                return;
            }
            url = style.iconField + logoUri;
        }

        // Asset URLs go through requestText with the option only, and all other URLs through
        // requestIconText together with the style's zoom range.
        if (url.startsWith("file:///android_asset/")) {// 本地文字
            layer.getBitmapCache().requestText(layer.getMap(), new Coordinate(
                            feature.getGeometry().getCentroid().getX(), feature.getGeometry().getCentroid().getY()),
                    option, listener, style.anchorX, style.anchorY);
        } else {
            layer.getBitmapCache().requestIconText(layer.getMap(), new Coordinate(
                            feature.getGeometry().getCentroid().getX(), feature.getGeometry().getCentroid().getY()), url,
                    style.minZoom, style.maxZoom, false, option, listener, style.anchorX, style.anchorY);
        }
    }

    @Override
    public RectF getBounds() {
        BitmapTexture texture = textResult;
        if (texture != null) {
            return texture.getBounds(layer.getMap());
        } else {
            return null;
        }
    }

    @Override
    public void update(AbstractMapView mapView) {
        // With no texture yet, the request is started once and this frame draws nothing.
        if (textResult == null) {
            if (requested.compareAndSet(false, true)) {
                loadLabel();
            }
            return;
        }

        if (isVisible()) {
            textResult.draw(mapView);
        }
    }

    /**
     * Only sets the shader on the texture; nothing is drawn here.
     */
    public void drawTo(ShaderProgram shaderProgram) {
        BitmapTexture texture = textResult;
        if (texture != null) {
            texture.setProgram(shaderProgram);
        }
    }

    @Override
    public void setVisible(boolean v) {
        this.visible.set(v);
    }

    @Override
    public boolean isVisible() {
        return visible.get();
    }

    public void release() {
        BitmapTexture texture = textResult;
        if (texture != null) {
            texture.deleteTexture();
            textResult = null;
        }
        // Clearing the weak reference makes a late callback delete its texture instead of
        // attaching it.
        listener.owner.clear();
        listener = null;
        layer.getMap().getScene().remove(this);
    }

    public Feature getFeature() {
        return feature;
    }

    private static class LabelCallback implements BitmapRequester.Callback2 {
        /**
         * Static, so the 50 ms throttle is shared by all labels.
         */
        private static volatile long lastRefreshMillis = -1;

        private final WeakReference<TextFeature> owner;
        private final boolean forceRefresh;

        LabelCallback(TextFeature label, boolean forceRefresh) {
            this.owner = new WeakReference<>(label);
            this.forceRefresh = forceRefresh;
        }

        @Override
        public void onLoaded(Texture tex) {
            TextFeature label = owner.get();
            if (label == null) {
                // A texture that arrives for a collected label is deleted so that it is not left
                // allocated.
                if (tex != null) {
                    tex.deleteTexture();
                }
                return;
            }
            label.textResult = (BitmapTexture) tex;
            label.layer.getMap().getScene().add(label);

            long now = System.currentTimeMillis();
            // For example, loads at 0, 30 and 70 ms: the first refreshes, the second is skipped as
            // only 30 ms have passed, and the third refreshes. forceRefresh always refreshes.
            if (forceRefresh || -1 == lastRefreshMillis || now - lastRefreshMillis > 50) {
                label.layer.getMap().getScene().resolveCollisions();
                label.layer.getMap().requestRender();
                lastRefreshMillis = now;
            }
        }

        @Override
        public void onError(Throwable error) {
            // An error leaves the label without a texture, and because requested stays set, update
            // does not request again.
            if (owner.get() == null) {
                return;
            }
            TextFeature label = owner.get();
            label.textResult = null;
        }
    }
}
