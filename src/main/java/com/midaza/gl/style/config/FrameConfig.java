/*
 * Reads the frame section straight from JSON, without StyleRules. The section has no property keys
 * or per-feature entries: just one set of values, read once in the constructor.
 */
package com.midaza.gl.style.config;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The "frame" section: the floor outline polygon's style.
 */
public class FrameConfig {
    private final boolean visible;
    private final float height;
    private final int fillColor;
    private final int outLineColor;
    private final float outLineWidth;
    private final boolean enableOutLine;

    public FrameConfig(JSONObject json) {
        // A missing section is read as an empty object, so every field takes its fallback.
        JSONObject frame = json == null ? new JSONObject() : json;
        visible = frame.optBoolean("visible", true);
        height = (float) frame.optDouble("height", 0);
        // optString gives an empty string for an absent colour, and parseColor turns that into the
        // fallback, as it does for an unreadable one.
        fillColor = StyleRules.parseColor(frame.optString("fillColor"), Color.WHITE);
        outLineColor = StyleRules.parseColor(frame.optString("outLineColor"), Color.GRAY);
        outLineWidth = (float) frame.optDouble("outLineWidth", 1);
        enableOutLine = frame.optBoolean("enableOutLine", false);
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

    public int getOutLineColor() {
        return outLineColor;
    }

    public float getOutLineWidth() {
        return outLineWidth;
    }

    public boolean isEnableOutLine() {
        return enableOutLine;
    }
}
