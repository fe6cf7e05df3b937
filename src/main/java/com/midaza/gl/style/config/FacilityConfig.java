/*
 * Resolves the facility section into a FacilityResult, using the same lookup as the area and label
 * sections. It keeps only visibility, text, icon and logo fields, zoom bounds and anchors: there
 * is no font, colour or stroke. The values are read once in the constructor and then only exposed
 * through getters.
 */
package com.midaza.gl.style.config;

import org.json.JSONObject;

import java.util.List;

/**
 * The "facility" section: the icon of each facility point, picked by its property values (see
 * StyleRules).
 */
public class FacilityConfig extends StyleRules {

    public FacilityConfig(JSONObject json) {
        super(json);
    }

    /**
     * The result is null only when nothing matched and the section has no default entry.
     */
    public FacilityResult resolve(List<String> values, String key) {
        StyleRules.Fields fields = match(values, key);
        return fields == null ? null : new FacilityResult(fields);
    }

    public static class FacilityResult {
        private final boolean visible;
        private final String textField;
        private final String iconField;
        private final String logoKey;
        private final int minZoom;
        private final int maxZoom;
        private final String logoField;
        private final float anchorX;
        private final float anchorY;

        /**
         * These fallbacks apply when neither the matching entry nor the default has the field:
         * visible, empty text, icon and logo fields, logo as the logo key, both zoom bounds 0 and
         * both anchors 0.5. For example, an entry that sets only iconField still gets anchors
         * (0.5, 0.5) unless the default sets others.
         */
        FacilityResult(StyleRules.Fields fields) {
            visible = fields.bool("visible", true);
            textField = fields.text("textField", "");
            iconField = fields.text("iconField", "");
            logoKey = fields.text("logoKey", "logo");
            minZoom = fields.integer("minZoom", 0);
            maxZoom = fields.integer("maxZoom", 0);
            logoField = fields.text("logoField", "");
            anchorX = fields.number("anchorX", 0.5f);
            anchorY = fields.number("anchorY", 0.5f);
        }

        public boolean isVisible() {
            return visible;
        }

        public String getTextField() {
            return textField;
        }

        public String getIconField() {
            return iconField;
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
