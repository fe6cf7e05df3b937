/*
 * Loads a JSON style file, first from app assets and then from the SD card, parses it once into a
 * StyleConfig and answers Style queries from it. Polygon requests go to the frame or area config
 * by layer code, text requests to the area text or facility config. For area, area text and
 * facility, the feature's properties are reduced to a value list and a joined key that the config
 * resolves, and the result is copied into a fresh StyleData object per call. A null config makes
 * every lookup return null or a fallback.
 */
package com.midaza.gl.style;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.midaza.gl.model.Feature;
import com.midaza.gl.style.config.AreaConfig;
import com.midaza.gl.style.config.AreaTextConfig;
import com.midaza.gl.style.config.FacilityConfig;
import com.midaza.gl.style.config.FrameConfig;
import com.midaza.gl.style.config.NavigationLayerConfig;
import com.midaza.gl.style.config.StyleConfig;
import com.midaza.gl.utils.StringUtils;
import com.midaza.gl.utils.TextResourceReader;

import java.io.FileNotFoundException;
import java.nio.channels.FileLockInterruptionException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StyleManager implements Style {

    /**
     * Null when StyleParser rejects the JSON; every method checks for that.
     */
    private StyleConfig styleConfig;

    StyleManager(Context context, String styleJsonFilePath) {
        if(TextUtils.isEmpty(styleJsonFilePath)) throw new IllegalArgumentException("StyleManager : filePath not allow empty");
        String json = null;
        // Any failure reading from assets falls through to the SD card read, whose file-not-found
        // and lock-interruption errors are rethrown as unchecked exceptions.
        try {
            //try load assets
            json = TextResourceReader.readTextFileFromAssets(context, styleJsonFilePath);
        } catch (Exception e) {
            try {
                //try load sd card
                json = TextResourceReader.readTextFileFromSDCard(styleJsonFilePath);
            } catch (FileNotFoundException e1) {
                throw new IllegalArgumentException("StyleManager : file not found");
            } catch (FileLockInterruptionException e1) {
                throw new RuntimeException("StyleManager : file can not read");
            }
        }

        // A read that returns null instead of throwing is treated as a failure too.
        if(json == null) throw new IllegalArgumentException("StyleManager : file read failed");
        // A null parse result is kept rather than rejected, so a malformed file yields a manager
        // that answers with fallbacks.
        styleConfig = StyleParser.parse(json);
    }

    /**
     * Returns null when the feature, the config, its area section or the area resolution is
     * missing.
     */
    @Nullable
    private StyleData.PolygonStyleData resolvePolygonStyle(Feature feature) {
        if (feature == null
                || styleConfig == null) return null;
        AreaConfig areaConfig = styleConfig.getArea();
        if (areaConfig == null) return null;
        List<String> propertyList = areaConfig.getPropertyKeys();
        Map<String, Object> featureProperties = feature.getProperties();
        AreaConfig.AreaResult result;
        // With no properties the config is asked with a null list and an empty key, so no feature
        // values take part in the match.
        if (featureProperties == null
                || featureProperties.isEmpty()) {
            result = areaConfig.resolve(null, "");
        } else {
            StringBuilder builder = new StringBuilder();
            List<String> propertyValues = new ArrayList<>();
            // Keys are walked in config order; empty keys and missing or empty values are skipped,
            // and each kept value is appended with a trailing underscore. E.g. keys [type, floor]
            // with type "shop" and floor empty give values [shop] and key "shop_"; with floor "2"
            // they give [shop, 2] and "shop_2_".
            for (String property : propertyList) {
                if (TextUtils.isEmpty(property)) continue;
                String value = feature.getStringProperty(property);
                if (TextUtils.isEmpty(value)) continue;
                propertyValues.add(value);
                builder.append(value).append("_");
            }
            result = areaConfig.resolve(propertyValues, builder.toString());
        }
        if (result == null) return null;
        StyleData.PolygonStyleData polygonStyleData = new StyleData.PolygonStyleData();
        polygonStyleData.visible = result.isVisible();
        polygonStyleData.height = result.getHeight();
        polygonStyleData.fillColor = result.getFillColor();
        polygonStyleData.enableOutLine = result.isEnableOutLine();
        polygonStyleData.outLineColor = result.getOutLineColor();
        // Outline width is fixed at 1 for area polygons, while frame styles read it from the
        // config.
        polygonStyleData.outLineWidth = 1;
        return polygonStyleData;
    }

    /**
     * Same steps as the polygon path but over the area text config, copying every text field from
     * the result.
     */
    @Nullable
    private StyleData.TextStyleData resolveTextStyle(Feature feature) {
        if (feature == null
                || styleConfig == null) return null;
        AreaTextConfig areaTextConfig = styleConfig.getAreaText();
        if (areaTextConfig == null) return null;
        List<String> propertyList = areaTextConfig.getPropertyKeys();
        Map<String, Object> featureProperties = feature.getProperties();
        AreaTextConfig.TextResult result;
        if (featureProperties == null
                || featureProperties.isEmpty()) {
            result = areaTextConfig.resolve(null, "");
        } else {
            StringBuilder builder = new StringBuilder();
            List<String> propertyValues = new ArrayList<>();
            for (String property : propertyList) {
                if (TextUtils.isEmpty(property)) continue;
                String value = feature.getStringProperty(property);
                if (TextUtils.isEmpty(value)) continue;
                propertyValues.add(value);
                builder.append(value).append("_");
            }
            result = areaTextConfig.resolve(propertyValues, builder.toString());
        }
        if (result == null) return null;
        StyleData.TextStyleData textStyleData = new StyleData.TextStyleData();
        textStyleData.visible = result.isVisible();
        textStyleData.fontSize = result.getFontSize();
        textStyleData.textField = result.getTextField();
        textStyleData.iconField = result.getIconField();
        textStyleData.displayKey = result.getDisplayKey();
        textStyleData.logoKey = result.getLogoKey();
        textStyleData.minZoom = result.getMinZoom();
        textStyleData.maxZoom = result.getMaxZoom();
        textStyleData.textColor = result.getTextColor();
        textStyleData.strokeColor = result.getStrokeColor();
        textStyleData.strokeEnabled = result.isStrokeEnabled();
        textStyleData.strokeWidth = result.getStrokeWidth();
        textStyleData.scale = result.getScale();
        textStyleData.logoField = result.getLogoField();
        textStyleData.anchorX = result.getAnchorX();
        textStyleData.anchorY = result.getAnchorY();
        return textStyleData;
    }

    @Override
    public int getBackgroundColor() {
        if (styleConfig != null)
            return styleConfig.getBackgroundColor();
        // Used when parsing produced no config.
        return 0xFFFFFF;
    }

    @Override
    public StyleData.IconStyleData getIconStyle(String key) {
        // Null without a config or a navigation layer section; otherwise color, offsets and name
        // are each looked up by the same key.
        if (styleConfig == null) return null;
        NavigationLayerConfig navigationLayerConfig = styleConfig.getNavigationLayer();
        if (navigationLayerConfig == null) return null;
        StyleData.IconStyleData iconStyleData = new StyleData.IconStyleData();
        iconStyleData.color = navigationLayerConfig.getColor(key);
        iconStyleData.offsetX = navigationLayerConfig.getOffsetX(key);
        iconStyleData.offsetY = navigationLayerConfig.getOffsetY(key);
        iconStyleData.name = navigationLayerConfig.getName(key);
        return iconStyleData;
    }

    @Override
    public StyleData.PolygonStyleData getPolygonStyle(String layerCode, Feature feature) {
        // Area styling applies only to a layer code that StringUtils.isEmpty treats as non-empty
        // and that does not start with "frame"; e.g. "frame_1" gets the frame style and "room" the
        // area style, which also uses the feature.
        if (!StringUtils.isEmpty(layerCode)
                && !layerCode.startsWith("frame")) {
            return resolvePolygonStyle(feature);
        } else {
            return resolveFrameStyle();
        }
    }

    @Override
    public StyleData.TextStyleData getTextStyle(String layerCode, Feature feature) {
        // Only the exact code "areaText" uses the area text config; every other code, polygon
        // layers included, goes to the facility config.
        if (StringUtils.equals("areaText", layerCode)) return resolveTextStyle(feature);
        return resolveFacilityStyle(feature);
    }

    /**
     * Frame style depends only on the config, not on a feature, so every frame layer gets the same
     * values.
     */
    @Nullable
    private StyleData.PolygonStyleData resolveFrameStyle() {
        if (null == styleConfig) return null;
        FrameConfig frame = styleConfig.getFrame();
        if (frame != null) {
            StyleData.PolygonStyleData polygonStyleData = new StyleData.PolygonStyleData();
            polygonStyleData.visible = frame.isVisible();
            polygonStyleData.height = frame.getHeight();
            polygonStyleData.fillColor = frame.getFillColor();
            polygonStyleData.outLineColor = frame.getOutLineColor();
            polygonStyleData.outLineWidth = frame.getOutLineWidth();
            polygonStyleData.enableOutLine = frame.isEnableOutLine();
            return polygonStyleData;
        }
        return null;
    }

    /**
     * Built like the area text path, but the facility result supplies fewer fields: fontSize,
     * displayKey, text and stroke colors, stroke settings and scale keep their TextStyleData
     * defaults of zero, false or "display".
     */
    @Nullable
    private StyleData.TextStyleData resolveFacilityStyle(Feature feature) {
        if (feature == null
                || styleConfig == null) return null;
        FacilityConfig facilityConfig = styleConfig.getFacility();
        if (facilityConfig == null) return null;
        List<String> propertyList = facilityConfig.getPropertyKeys();
        Map<String, Object> featureProperties = feature.getProperties();
        FacilityConfig.FacilityResult result;
        if (featureProperties == null
                || featureProperties.isEmpty()) {
            result = facilityConfig.resolve(null, "");
        } else {
            StringBuilder builder = new StringBuilder();
            List<String> propertyValues = new ArrayList<>();
            for (String property : propertyList) {
                if (TextUtils.isEmpty(property)) continue;
                String value = feature.getStringProperty(property);
                if (TextUtils.isEmpty(value)) continue;
                propertyValues.add(value);
                builder.append(value).append("_");
            }
            result = facilityConfig.resolve(propertyValues, builder.toString());
        }
        if (result == null) return null;
        StyleData.TextStyleData textStyleData = new StyleData.TextStyleData();
        textStyleData.visible = result.isVisible();
        textStyleData.textField = result.getTextField();
        textStyleData.iconField = result.getIconField();
        textStyleData.logoKey = result.getLogoKey();
        textStyleData.minZoom = result.getMinZoom();
        textStyleData.maxZoom = result.getMaxZoom();
        textStyleData.logoField = result.getLogoField();
        textStyleData.anchorX = result.getAnchorX();
        textStyleData.anchorY = result.getAnchorY();
        return textStyleData;
    }

    @Override
    public String getBackgroundImage() {
        if (styleConfig != null)
            return styleConfig.getBackgroundImage();
        // Empty string when no config was parsed.
        return "";
    }
}
