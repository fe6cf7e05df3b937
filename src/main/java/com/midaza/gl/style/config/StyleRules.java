/*
 * Keeps one section's raw default and styles objects and resolves a feature's style lazily. match
 * picks a single entry, by the joined key or by single values. Fields then reads each setting on
 * demand from that entry, else the default, else the caller's fallback. The section subclasses
 * call match once per feature and copy the settings they need into their result objects.
 */
package com.midaza.gl.style.config;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared shape of the area, areaText and facility sections (their configs extend this):
 * <pre>
 * { "propertyKeys": ["categoryid"],
 *   "default": { ...fields... },
 *   "styles": { "&lt;value&gt;": { ...fields... }, "&lt;value1&gt;_&lt;value2&gt;_": { ... } } }
 * </pre>
 * A feature's property values (in propertyKeys order) pick its entry: first the joined key
 * ("v1_v2_"), then each single value in turn; the entry's fields override the default's. Without a
 * matching entry the default applies; a section without a default gives no style (null).
 */
public class StyleRules {
    private final List<String> propertyKeys = new ArrayList<>();
    private final JSONObject defaults;
    private final JSONObject styles;

    /**
     * Any part may be absent. A null section or missing array gives no property keys, and a
     * missing default or styles object stays null, which match treats as empty.
     */
    StyleRules(JSONObject json) {
        JSONArray keys = json == null ? null : json.optJSONArray("propertyKeys");
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                propertyKeys.add(keys.optString(i));
            }
        }
        defaults = json == null ? null : json.optJSONObject("default");
        styles = json == null ? null : json.optJSONObject("styles");
    }

    public List<String> getPropertyKeys() {
        return propertyKeys;
    }

    /**
     * The fields of the matching entry laid over the default, or null when nothing applies.
     */
    Fields match(List<String> values, String key) {
        JSONObject match = null;
        if (styles != null) {
            // The joined key is tried first, and a null key is looked up as the empty string.
            // Example: values ["12", "7"] with key "12_7_" use styles["12_7_"] if present, else
            // styles["12"], else styles["7"].
            match = styles.optJSONObject(key == null ? "" : key);
            if (match == null && values != null) {
                // Values are tried in list order and the first hit wins, so earlier property keys
                // take precedence.
                for (String value : values) {
                    match = styles.optJSONObject(value);
                    if (match != null) {
                        break;
                    }
                }
            }
        }
        // With no entry but a default, Fields reads only the default. With neither, the caller
        // gets null and the feature has no style.
        if (match == null && defaults == null) {
            return null;
        }
        return new Fields(match, defaults);
    }

    /**
     * Reads a field from the matching entry, else from the default, else the given fallback.
     */
    static class Fields {
        private final JSONObject match;
        private final JSONObject defaults;

        Fields(JSONObject match, JSONObject defaults) {
            this.match = match;
            this.defaults = defaults;
        }

        /**
         * Fields override the default one by one, not as a whole object: an entry that sets only
         * fillColor still takes height and visible from the default.
         */
        private JSONObject source(String name) {
            if (match != null && match.has(name)) return match;
            if (defaults != null && defaults.has(name)) return defaults;
            return null;
        }

        boolean bool(String name, boolean fallback) {
            JSONObject s = source(name);
            return s == null ? fallback : s.optBoolean(name, fallback);
        }

        /**
         * optInt converts numbers and numeric strings, so 12.7 reads as 12; a value it cannot
         * convert gives the fallback.
         */
        int integer(String name, int fallback) {
            JSONObject s = source(name);
            return s == null ? fallback : s.optInt(name, fallback);
        }

        float number(String name, float fallback) {
            JSONObject s = source(name);
            return s == null ? fallback : (float) s.optDouble(name, fallback);
        }

        String text(String name, String fallback) {
            JSONObject s = source(name);
            return s == null ? fallback : s.optString(name, fallback);
        }

        int color(String name, int fallback) {
            return parseColor(text(name, null), fallback);
        }
    }

    /**
     * "#RRGGBB" or "#AARRGGBB"; a missing or unreadable color gives the fallback.
     */
    static int parseColor(String color, int fallback) {
        if (color == null || color.isEmpty()) {
            return fallback;
        }
        try {
            // Color.parseColor throws IllegalArgumentException on an unknown format, and catching
            // it turns a bad colour into the fallback instead of an error.
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
