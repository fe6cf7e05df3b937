/*
 * Turns the area section's matched fields into an AreaResult with fixed fallbacks, so callers read
 * typed values rather than JSON.
 */
package com.midaza.gl.style.config;

import android.graphics.Color;

import org.json.JSONObject;

import java.util.List;

/**
 * The "area" section: each room/shop polygon's style, picked by its property values (see
 * StyleRules).
 */
public class AreaConfig extends StyleRules {

    public AreaConfig(JSONObject json) {
        super(json);
    }

    /**
     * values are the feature's property values and key is their joined form. The result is null
     * only when no entry matched and the section has no default.
     */
    public AreaResult resolve(List<String> values, String key) {
        StyleRules.Fields fields = match(values, key);
        return fields == null ? null : new AreaResult(fields);
    }

    public static class AreaResult {
        private final boolean visible;
        private final float height;
        private final int fillColor;
        private final boolean enableOutLine;
        private final int outLineColor;

        /**
         * Each field comes from the matching entry, else the default, else the fallback given
         * here. An area with no style data is visible, flat at height 0 and light gray, with its
         * outline off.
         */
        AreaResult(StyleRules.Fields fields) {
            visible = fields.bool("visible", true);
            height = fields.number("height", 0);
            fillColor = fields.color("fillColor", Color.LTGRAY);
            enableOutLine = fields.bool("enableOutLine", false);
            outLineColor = fields.color("outLineColor", Color.GRAY);
        }

        public boolean isVisible() {
            return visible;
        }

        public float getHeight() {
            return height;
        }

        public int getFillColor() {
            return fillColor;
        }

        public boolean isEnableOutLine() {
            return enableOutLine;
        }

        public int getOutLineColor() {
            return outLineColor;
        }
    }
}
