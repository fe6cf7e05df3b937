/*
 * Style lookup contract for map drawing: a background color and image, icon styles by key, and
 * polygon and text styles chosen by layer code and feature.
 */
package com.midaza.gl.style;

import com.midaza.gl.model.Feature;

public interface Style {

    int getBackgroundColor();

    StyleData.IconStyleData getIconStyle(String key);

    StyleData.PolygonStyleData getPolygonStyle(String layerCode, Feature feature);

    StyleData.TextStyleData getTextStyle(String layerCode, Feature feature);

    String getBackgroundImage();

    enum DataSource {
        NONE,
        ONLINE,
        LOCAL;

        @Override
        public String toString() {
            // These lower-case names are what TextStyleData.isValid compares textField against.
            switch (this) {
                case ONLINE:
                    return "online";
                case LOCAL:
                    return "local";
                default:
                    return "none";
            }
        }
    }
}
