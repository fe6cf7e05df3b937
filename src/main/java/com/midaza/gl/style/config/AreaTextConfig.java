/*
 * Resolves the areaText section into a TextResult. StyleRules picks the entry, and the TextResult
 * constructor reads each label setting once with its fallback, so later reads are plain getters.
 * Nothing here draws text or loads icons: the result only carries values and the names of fields
 * and keys for the code that renders labels.
 */
package com.midaza.gl.style.config;

import android.graphics.Color;

import org.json.JSONObject;

import java.util.List;

/**
 * The "areaText" section: the label of each area, picked by its property values (see StyleRules).
 */
public class AreaTextConfig extends StyleRules {

    public AreaTextConfig(JSONObject json) {
        super(json);
    }

    /**
     * Uses the same lookup as the other sections. The result is null only when nothing matched and
     * the section has no default; otherwise every getter has a value.
     */
    public TextResult resolve(List<String> values, String key) {
        StyleRules.Fields fields = match(values, key);
        return fields == null ? null : new TextResult(fields);
    }

    public static class TextResult {
        private final boolean visible;
        private final int fontSize;
        private final String textField;
        private final String iconField;
        private final String displayKey;
        private final String logoKey;
        private final int minZoom;
        private final int maxZoom;
        private final int textColor;
        private final int strokeColor;
        private final boolean strokeEnabled;
        private final int strokeWidth;
        private final float scale;
        private final String logoField;
        private final float anchorX;
        private final float anchorY;

        /**
         * Fields missing from both the matching entry and the default take these fallbacks: a
         * visible label in black at font size 12, stroke off with width 0, scale 1, both anchors
         * 0.5, empty text, icon and logo fields, and display and logo as the key names.
         */
        TextResult(StyleRules.Fields fields) {
            visible = fields.bool("visible", true);
            fontSize = fields.integer("fontSize", 12);
            textField = fields.text("textField", "");
            iconField = fields.text("iconField", "");
            displayKey = fields.text("displayKey", "display");
            logoKey = fields.text("logoKey", "logo");
            // Both zoom bounds fall back to 0 and are stored as given; nothing checks that minZoom
            // is below maxZoom.
            minZoom = fields.integer("minZoom", 0);
            maxZoom = fields.integer("maxZoom", 0);
            textColor = fields.color("textColor", Color.BLACK);
            strokeColor = fields.color("strokeColor", Color.WHITE);
            // The stroke is off by default, but strokeColor and strokeWidth are still read, so an
            // entry can set them without turning the stroke on.
            strokeEnabled = fields.bool("strokeEnabled", false);
            strokeWidth = fields.integer("strokeWidth", 0);
            scale = fields.number("scale", 1);
            logoField = fields.text("logoField", "");
            anchorX = fields.number("anchorX", 0.5f);
            anchorY = fields.number("anchorY", 0.5f);
        }

        public boolean isVisible() {
            return visible;
        }

        public int getFontSize() {
            return fontSize;
        }

        public String getTextField() {
            return textField;
        }

        public String getIconField() {
            return iconField;
        }

        public String getDisplayKey() {
            return displayKey;
        }

        public String getLogoKey() {
            return logoKey;
        }

        public int getMinZoom() {
            return minZoom;
        }

        public int getMaxZoom() {
            return maxZoom;
        }

        public int getTextColor() {
            return textColor;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public boolean isStrokeEnabled() {
            return strokeEnabled;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public float getScale() {
            return scale;
        }

        public String getLogoField() {
            return logoField;
        }

        public float getAnchorX() {
            return anchorX;
        }

        public float getAnchorY() {
            return anchorY;
        }
    }
}
