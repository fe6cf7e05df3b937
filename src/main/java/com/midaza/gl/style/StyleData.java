/*
 * Plain holders for resolved map styles: icon, text and polygon records that StyleManager fills
 * from its configuration. Text styles carry defaults and a validity check on zoom range and logo
 * field, and polygon styles define value equality so they can be compared and hashed.
 */
package com.midaza.gl.style;

import com.midaza.gl.utils.StringUtils;

public class StyleData {
    public static class IconStyleData {
        public float offsetX;
        public float offsetY;
        public String name;
        public int color;
    }

    public static class TextStyleData {
        public boolean visible;
        public int fontSize;
        public String textField;
        public String displayKey;
        public int minZoom;
        public int maxZoom;
        public String iconField;
        public String logoKey;
        public String logoField;
        public int textColor;
        public int strokeColor;
        public boolean strokeEnabled;
        public int strokeWidth;
        public float scale;
        public float anchorX;
        public float anchorY;

        /**
         * Defaults for fields a resolver leaves unset: display and logo keys, and a centered
         * anchor of 0.5, 0.5.
         */
        public TextStyleData() {
            this.displayKey = "display";
            this.logoKey = "logo";
            this.anchorX = 0.5f;
            this.anchorY = 0.5f;
        }

        /**
         * Valid only when both zoom bounds are positive; if textField is "local", logoField must
         * also be non-empty. E.g. minZoom 3 with maxZoom 0 fails whatever the other fields hold.
         */
        public boolean isValid() {
            if (minZoom > 0
                    && maxZoom > 0) {
                if (StringUtils.equals(textField
                        , StyleManager.DataSource.LOCAL
                        .toString())) {
                    return !StringUtils.isEmpty(logoField);
                }
                return true;
            }
            return false;
        }
    }

    public static class PolygonStyleData {
        public boolean visible;
        public float height;
        public int fillColor;
        public boolean enableOutLine;
        public int outLineColor;
        public float outLineWidth;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // instanceof lets subclass instances compare equal; floats use Float.compare, so NaN
            // equals NaN while 0.0f and -0.0f differ.
            if (!(o instanceof PolygonStyleData)) return false;

            PolygonStyleData that = (PolygonStyleData) o;

            if (this.visible != that.visible) return false;
            if (Float.compare(that.height, this.height) != 0) return false;
            if (this.fillColor != that.fillColor) return false;
            if (this.enableOutLine != that.enableOutLine) return false;
            if (this.outLineColor != that.outLineColor) return false;
            return Float.compare(that.outLineWidth, this.outLineWidth) == 0;

        }

        @Override
        public int hashCode() {
            int result = (visible ? 1 : 0);
            // -0.0f == +0.0f in Java, so both zeros hash to 0; that stays consistent with equals,
            // which only means two unequal objects can share a hash.
            result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
            result = 31 * result + fillColor;
            result = 31 * result + (enableOutLine ? 1 : 0);
            result = 31 * result + outLineColor;
            result = 31 * result + (outLineWidth != +0.0f ? Float.floatToIntBits(outLineWidth) : 0);
            return result;
        }

        @Override
        public String toString() {
            return "PolygonStyleData{" +
                    "visible=" + visible +
                    ", height=" + height +
                    ", fillColor=" + fillColor +
                    ", enableOutLine=" + enableOutLine +
                    ", outLineColor=" + outLineColor +
                    ", outLineWidth=" + outLineWidth +
                    '}';
        }
    }
}
