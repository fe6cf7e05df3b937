/*
 * Looks values up by key on each call instead of parsing them up front, so every getter reads the
 * JSON again.
 */
package com.midaza.gl.style.config;

import android.graphics.Color;

import org.json.JSONObject;

/**
 * The "navigationLayer" section: one entry per route line key,
 * { "&lt;key&gt;": { "name": asset image, "color", "offsetX": line width, "offsetY": height } }.
 * An unknown key has width 0, so no line is drawn for it.
 */
public class NavigationLayerConfig {
    private final JSONObject json;

    public NavigationLayerConfig(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /**
     * A null key, or a key with no object entry, gives an empty object, so each getter returns its
     * fallback instead of failing.
     */
    private JSONObject entry(String key) {
        JSONObject entry = key == null ? null : json.optJSONObject(key);
        return entry == null ? new JSONObject() : entry;
    }

    public int getColor(String key) {
        return StyleRules.parseColor(entry(key).optString("color"), Color.BLUE);
    }

    public float getOffsetX(String key) {
        return (float) entry(key).optDouble("offsetX", 0);
    }

    public float getOffsetY(String key) {
        return (float) entry(key).optDouble("offsetY", 0);
    }

    /**
     * Returns null, not an empty string, when the entry has no name.
     */
    public String getName(String key) {
        return entry(key).optString("name", null);
    }
}
