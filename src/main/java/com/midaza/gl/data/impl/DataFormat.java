/*
 * Static parsers that turn server JSON text into models. A JSON array of floors becomes a
 * FloorDataModel list, read through the key names of a DataFormatConstants, and a JSON object of
 * named layers becomes a PlanarGraph. Both return null when the top-level JSON cannot be parsed,
 * which CindyDataSourceImpl turns into failures.
 */
package com.midaza.gl.data.impl;

import android.support.annotation.NonNull;

import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.model.FloorDataModel;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataFormat Util class
 */
public final class DataFormat {
    /**
     * formatFloorData
     *
     * @param dataFormatConstants dataFormatConstants
     * @param response            response
     * @return data List
     */
    public static List<FloorDataModel> formatFloorData(@NonNull DataFormatConstants dataFormatConstants, String response) {
        // The outer try covers only the array parse, so a malformed top level returns null.
        try {
            JSONArray array = new JSONArray(response);
            List<FloorDataModel> list = new ArrayList<>();
            JSONObject obj;
            // The inner try means a bad element stops the loop but keeps the floors already read,
            // which are still sorted and returned.
            try {
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    // Floors whose English name is exactly "F0" are skipped; the name is read
                    // through the same key used for setNameEn.
                    if (!StringUtils.isEqual("F0", obj.optString(dataFormatConstants.nameEn()))) {
                        FloorDataModel model = new FloorDataModel();
                        model.setNameEn(obj.optString(dataFormatConstants.nameEn()));
                        // optInt gives 0 for a missing seq, and optDouble on the next line gives
                        // NaN for a missing altitude.
                        model.setSeq(obj.optInt(dataFormatConstants.seq()));
                        model.setAltitude(obj.optDouble(dataFormatConstants.altitude()));
                        model.setBuildingId(obj.optString(dataFormatConstants.bdId()));
                        model.setFloorAddress(obj.optString(dataFormatConstants.floorAddress()));
                        model.setFloorId(obj.optString(dataFormatConstants.flId()));
                        model.setMapId(obj.optString(dataFormatConstants.mapId()));
                        model.setName(obj.optString(dataFormatConstants.name()));
                        // A missing or non-boolean default-floor value counts as false.
                        model.setDefaultFloor(obj.optBoolean(dataFormatConstants.defaultFloor(), false));
                        list.add(model);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Sorts by seq in descending order: seq values 1, 3, 2 come out as 3, 2, 1.
            Collections.sort(list, new Comparator<FloorDataModel>() {
                @Override
                public int compare(FloorDataModel floorDataModel, FloorDataModel t1) {
                    return t1.getSeq() - floorDataModel.getSeq();
                }
            });
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * format PlanarGraph
     *
     * @param floorId  floorId
     * @param response response
     * @return PlanarGraph
     */
    public static PlanarGraph formatPlanarGraph(String floorId, String response) {

        HashMap<String, FeatureCollection> map = new HashMap<>();
        try {
            System.currentTimeMillis();
            JSONObject jsonObject = new JSONObject(response);
            // Each top-level key whose value is a JSON object becomes a FeatureCollection stored
            // under that same key; values of any other type are ignored.
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object object = jsonObject.get(key);
                if (object instanceof JSONObject) {
                    FeatureCollection featureCollection = FeatureCollection.fromJson(((JSONObject) object));
                    // Layers for which fromJson returns null are left out of the map.
                    if (featureCollection != null) {
                        map.put(key, featureCollection);
                    }
                }
            }
            // Returned even when no layer survived, giving a graph with an empty map.
            return new PlanarGraph(floorId, map);
        } catch (Exception e) {
        }
        // Reached only after an exception, of any kind, while parsing.
        return null;
    }
}
