/*
 * Holds an ordered list of features parsed from a GeoJSON FeatureCollection, merged from other
 * collections or added one at a time, and computes the bounding box of their geometries on demand.
 * addFeature, clearAllFeature, removeFeature and setFeatures clear the envelope field when they
 * change the list.
 */
package com.midaza.gl.model;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import com.midaza.gl.MapEngine;
import com.midaza.gl.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * feature 集合
 */
public class FeatureCollection {
    private ArrayList<Feature> features = new ArrayList<Feature>();
    private Envelope envelope = null;

    public static FeatureCollection fromJson(String json) {
        // Empty text or invalid JSON yields null; a valid object without a usable features array
        // yields an empty collection instead.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        FeatureCollection featureCollection = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            featureCollection = fromJson(jsonObject);
        } catch (JSONException e) {
            featureCollection = null;
        }
        return featureCollection;
    }

    public static FeatureCollection fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }
        FeatureCollection featureCollection = new FeatureCollection();
        try {
            // A missing features array or a non-object element throws and ends the loop; features
            // parsed before that point are kept.
            JSONArray featureJson = json.getJSONArray("features");
            for (int i = 0; i < featureJson.length(); i++) {
                Feature feature = Feature.fromJson(featureJson.getJSONObject(i));
                // Features whose geometry could not be parsed are dropped.
                if (feature != null && feature.getGeometry() != null) {
                    featureCollection.addFeature(feature);
                }
            }
        } catch (JSONException e) {
        }
        return featureCollection;
    }


    public static FeatureCollection fromMultiFeatureCollection(FeatureCollection... multiFeatureCollection) {
        FeatureCollection retFeatureCollection = new FeatureCollection();
        if (multiFeatureCollection == null
                || multiFeatureCollection.length == 0) {
            return retFeatureCollection;
        }
        for (FeatureCollection item : multiFeatureCollection) {
            if (item == null) {
                continue;
            }
            // Features are added by reference in argument order, so the merged collection shares
            // Feature objects with its sources; null sources are skipped and no arguments give an
            // empty collection.
            retFeatureCollection.getFeatures().addAll(item.getFeatures());
        }
        return retFeatureCollection;
    }

    /**
     * 增加Feature
     *
     * @param feature 指定的单个Feature
     */
    public void addFeature(Feature feature) {
        features.add(feature);
        this.envelope = null;
    }

    /**
     * 清除所有元素
     */
    public void clearAllFeature() {
        this.features.clear();
        this.envelope = null;
    }

    /**
     * 当前featureCollection的坐标范围
     *
     * @return 当前的坐标范围
     */
    public Envelope getEnvelopeInternal() {
        // Computed fresh on every call: non-null geometries are wrapped in one geometry collection
        // whose envelope covers them all. Returns null for an empty list; if no feature has a
        // geometry the result is an empty envelope.
        if(getFeatures() == null || getFeatures().size() == 0){
            return null;
        }
        List<Geometry> list = new ArrayList<Geometry>();
        for (Feature item : getFeatures()) {

            if (item.getGeometry() != null) {
                list.add(item.getGeometry());
            }
        }
        Geometry objects[] = new Geometry[list.size()];
        list.toArray(objects);
        return MapEngine.GEOMETRY_FACTORY.createGeometryCollection(objects).getEnvelopeInternal();
    }

    /**
     * 获取所有Feature
     *
     * @return 返回所有feature
     */
    public ArrayList<Feature> getFeatures() {
        // Returns the live list; changes made through it do not clear the envelope field.
        return features;
    }


    /**
     * 移除 id 相同的 feature
     *
     * @param resolveId resolveId
     */
    public void removeFeature(String resolveId) {
        if (null != this.features) {
            // Removing through the iterator deletes every feature with a matching id in one pass
            // without a ConcurrentModificationException.
            Iterator<Feature> featureIterator = getFeatures().iterator();
            while (featureIterator.hasNext()) {
                Feature feature = featureIterator.next();
                if (StringUtils.isEqual(feature.getId(), resolveId)) {
                    featureIterator.remove();
                    envelope = null;
                }
            }
        }
    }


    /**
     * 设置Feature列表
     *
     * @param features 指定的Feature列表
     */
    public void setFeatures(ArrayList<Feature> features) {
        // Keeps the caller's list itself, so later changes to it show up here.
        this.features = features;
        this.envelope = null;
    }

}
