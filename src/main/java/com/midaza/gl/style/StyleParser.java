/*
 * Turns style JSON text into a StyleConfig: it reads the background image and color, then hands
 * each section (frame, area, area text, facility, navigation layer) to its own config class. Empty
 * input or a JSON error returns null, which StyleManager keeps as its config.
 */
package com.midaza.gl.style;

import android.graphics.Color;
import android.text.TextUtils;

import com.midaza.gl.style.config.AreaConfig;
import com.midaza.gl.style.config.AreaTextConfig;
import com.midaza.gl.style.config.FacilityConfig;
import com.midaza.gl.style.config.FrameConfig;
import com.midaza.gl.style.config.NavigationLayerConfig;
import com.midaza.gl.style.config.StyleConfig;

import org.json.JSONException;
import org.json.JSONObject;

class StyleParser {

    static StyleConfig parse(String json) {
        if(android.text.TextUtils.isEmpty(json)) return null;
        StyleConfig styleConfig = new StyleConfig();
        try {
            JSONObject jsonObject = new JSONObject(json);
            //background
            styleConfig.setBackgroundImage(jsonObject.optString("mapBackgroundImage"));

            // getString throws when the key is absent, so a style without mapBackgroundColor
            // parses to null as a whole.
            String color = jsonObject.getString("mapBackgroundColor");
            // An unparseable color string only skips the background color, leaving whatever
            // StyleConfig holds by default.
            try {
                styleConfig.setBackgroundColor(Color.parseColor(color));
            }catch (Exception e) {
                e.printStackTrace();
            }
            //frame
            JSONObject frameJson = jsonObject.optJSONObject("frame");
            // optJSONObject returns null for a missing section, and each config class is still
            // constructed with that value.
            FrameConfig frameConfig = new FrameConfig(frameJson);
            styleConfig.setFrame(frameConfig);

            //area
            JSONObject areaJson = jsonObject.optJSONObject("area");
            AreaConfig areaConfig = new AreaConfig(areaJson);
            styleConfig.setArea(areaConfig);

            //area text
            JSONObject areaTextJson = jsonObject.optJSONObject("areaText");
            AreaTextConfig areaTextConfig = new AreaTextConfig(areaTextJson);
            styleConfig.setAreaText(areaTextConfig);

            //facility
            JSONObject facilityJson = jsonObject.optJSONObject("facility");
            FacilityConfig facilityConfig = new FacilityConfig(facilityJson);
            styleConfig.setFacility(facilityConfig);

            //navigation layer
            JSONObject navigationJson = jsonObject.optJSONObject("navigationLayer");
            NavigationLayerConfig navigationLayerConfig = new NavigationLayerConfig(navigationJson);
            styleConfig.setNavigationLayer(navigationLayerConfig);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return styleConfig;
    }
}
