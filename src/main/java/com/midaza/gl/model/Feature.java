/*
 * Represents one GeoJSON feature: a JTS geometry plus a map of properties, built from JSON by
 * fromJson or copied by the copy constructor. The center, radius and category are read from the
 * property map on first access and cached in fields, each using a sentinel that means not yet
 * read. Because of that caching, changing properties after the first call to getCenter, getRadius
 * or getCategory leaves the earlier result in place.
 */
package com.midaza.gl.model;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import com.midaza.gl.MapEngine;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.utils.StringUtils;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * geojson数据模型
 */
public class Feature {

    /**
     * Parsed lazily from the center property by getCenter; stays null until then.
     */
    private Coordinate center;
    private String id = "";
    private Geometry geometry;
    private String type = "Feature";

    private Map<String, Object> properties = new HashMap<String, Object>();

    private double radius = -1;

    /**
     * 0 means not yet read; getCategory stores the parsed value or -1 here.
     */
    private long category;

    public Feature() {
    }

    public Feature(Feature toCopy) {
        id = toCopy.id;
        radius = toCopy.radius;
        category = toCopy.category;
        type = toCopy.type;


        // deep copy
        geometry = MapEngine.GEOMETRY_FACTORY.createGeometry(toCopy.geometry);
        center = null != toCopy.center ? new Coordinate(toCopy.center) : null;

        // Entries are copied one by one into this feature's own map, so adding or removing keys
        // later does not affect the source, but the values themselves are the same object
        // references.
        getProperties().clear();
        for (Map.Entry<String, Object> item : toCopy.getProperties().entrySet()) {
            getProperties().put(item.getKey(), item.getValue());
        }
    }


    /**
     * 按图形面积比较大小的比较器
     */
    public static final Comparator<Feature> COMPARATOR_AREA = new Comparator<Feature>() {
        // Orders features by ascending geometry area; both features need a non-null geometry.
        @Override
        public int compare(Feature o1, Feature o2) {
            return Double.compare(o1.getGeometry().getArea(), o2.getGeometry().getArea());
        }
    };

    /**
     * 通过json串创建实体
     *
     * @param json json string
     * @return 实体
     */
    public static Feature fromJson(String json) {
        // Empty input and text that is not valid JSON both yield null rather than an exception.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        Feature feature = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            feature = fromJson(jsonObject);
        } catch (JSONException e) {
            feature = null;
        }
        return feature;
    }

    /**
     * json 解析
     *
     * @param json json object
     * @return feature
     */
    public static Feature fromJson(JSONObject json) {
        if (null == json) {
            return null;
        }
        Feature feature = new Feature();
        feature.setType(json.optString("type"));
        // The geometry object is taken as its JSON text so the engine's shared reader can parse
        // it.
        String geometry = json.optString("geometry");
        JSONObject properties = json.optJSONObject("properties");
        if (null != properties) {
            for (Iterator<String> itr = properties.keys(); itr.hasNext(); ) {
                String key = itr.next();
                // Every property value is stored as a string, whatever its JSON type, which is why
                // getRadius, getCategory and getCenter parse text.
                String val = properties.optString(key);
                if (StringUtils.isEqual("id", key)) {
                    feature.setId(val);
                }
                feature.getProperties().put(key, val);
            }
            // Geometry is only read when a properties object exists; a parse failure is printed
            // and leaves the geometry null, which makes FeatureCollection.fromJson drop the
            // feature.
            try {
                feature.setGeometry(MapEngine.GEO_JSON_READER.read(geometry));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return feature;
    }

    /**
     * 获取category
     *
     * @return category
     */
    public long getCategory() {
        if (category == 0) {
            try {
                // For example "42" caches 42, while a missing or non-numeric value caches -1; a
                // parsed 0 looks the same as the unread state, so it is read again on each call.
                String categoryId = getStringProperty("categoryid");
                category = StringUtils.isEmpty(categoryId) ? -1 : Long.parseLong(categoryId);
            } catch (Exception e) {
                category = -1;
            }
        }

        return category;
    }

    /**
     * 获取中心坐标
     *
     * @return 中心点坐标
     */
    public Coordinate getCenter() {
        if (center == null) {
            center = new Coordinate();
            // The text is expected in bracketed form: "[12.5,30.0]" loses its first and last
            // characters, splits into two parts and gives x 12.5, y 30.0; empty text, a part count
            // other than two, or a failed parse leave the freshly constructed coordinate (or only
            // x set, if y alone fails) cached.
            String c = StringUtils.valueOf(getProperties().get("center"));
            if (StringUtils.isEmpty(c)) {
                return center;
            }
            c = c.substring(1, c.length() - 1);
            String[] cc = c.split(",");
            if (cc.length == 2) {
                try {
                    center.x = Double.parseDouble(cc[0]);
                    center.y = Double.parseDouble(cc[1]);
                } catch (Exception e) {
                }
            }
        }
        return center;
    }

    /**
     * display 属性
     *
     * @return display 属性的字符串值
     */
    public String getDisplay() {
        return StringUtils.valueOf(properties.get("display"));
    }


    public String getFloorId() {
        // The floor id is read from the planar_graph property.
        if (properties == null) {
            return null;
        }
        return StringUtils.valueOf(properties.get("planar_graph"));
    }

    /**
     * geojson对象
     *
     * @return geojson对象
     */
    public Geometry getGeometry() {
        return geometry;
    }

    /**
     * 获取id
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * 返回所有属性
     *
     * @return 所有属性
     */
    public Map<String, Object> getProperties() {
        if (null == properties) {
            // Recreates an empty map if setProperties was given null; getStringProperty and
            // getDisplay read the field directly and skip this.
            properties = new HashMap<String, Object>();
        }
        return properties;
    }

    /**
     * 获取 圆半径
     *
     * @return 半径
     */
    public double getRadius() {
        // -1 means "not yet resolved". The value is parsed from its text, so the strings stored by
        // fromJson work; a missing or unparsable radius is cached as 0.
        if (radius == -1) {
            try {
                radius = Double.parseDouble(getStringProperty("radius"));
            } catch (Exception e) {
                radius = 0;
            }

        }

        return radius;
    }

    /**
     * 查找属性对应的值，如果没有就返回空串。
     *
     * @param key 指定的key
     * @return 对应的字符串
     */
    public String getStringProperty(String key) {
        return StringUtils.valueOf(properties.get(key));
    }

    /**
     * feature 类型 feature
     *
     * @return feature
     */
    public String getType() {
        return type;
    }


    /**
     * 设置 图型数据
     *
     * @param geometry 指定的图型对象
     */
    public Feature setGeometry(Geometry geometry) {
        // Returns this so calls can be chained.
        this.geometry = geometry;
        return this;
    }

    /**
     * id
     *
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置属性集合
     *
     * @param properties 指定的属性集合
     */
    public void setProperties(Map<String, Object> properties) {
        // Stores the given map itself rather than a copy, and does not reset the cached center,
        // radius or category.
        this.properties = properties;
    }

    /**
     * 设置 type
     *
     * @param type type
     */
    public void setType(String type) {
        this.type = type;
    }


}
