/*
 * Holds one map record from a search reply: ten values read from a JSON object by fixed keys, each
 * parsed on its own so a bad field only leaves its default. getMapFileName derives the local file
 * name that ARMapClient validates and uses as its cache key. equals and hashCode both use mapId,
 * size, modified and gps. other is a free slot for caller data that plays no part in parsing or
 * equality.
 */
package cn.garretix.navi.occlient.map;

import android.util.Log;

import org.json.JSONObject;

public class MapData {

    private final String mapIdKey = "mapId";
    private final String gpsKey = "gps";
    private final String nameKey = "name";
    private final String sizeKey = "size";
    private final String statusKey = "status";
    private final String metaKey = "meta";
    private final String createdKey = "created";
    private final String modifiedKey = "modified";
    private final String mapUrlKey = "mapUrl";
    private final String previewUrlKey = "previewUrl";

    private String mapId;
    private String gps;
    private String name;
    private int size;
    private String status;
    private String meta;
    private long created;
    private long modified;
    private String mapUrl;
    private String previewUrl;

    /**
     * Caller-owned attachment that is not parsed, printed, hashed or compared.
     */
    private Object other;

    public Object getOther() {
        return other;
    }

    public void setOther(Object other) {
        this.other = other;
    }

    public MapData(){}

    /**
     * meta is parsed but not asserted, so a reply without it only logs in its catch below. Missing
     * or mistyped keys leave null, 0 or 0L, and the asserts run only when assertions are enabled.
     */
    public MapData(JSONObject json){
        assert json.has(mapIdKey);
        assert json.has(gpsKey);
        assert json.has(nameKey);
        assert json.has(sizeKey);
        assert json.has(statusKey);
        assert json.has(createdKey);
        assert json.has(modifiedKey);
        assert json.has(mapUrlKey);
        assert json.has(previewUrlKey);

        try {
            mapId = json.getString(mapIdKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "mapId字段解析出错");
        }

        try {
            gps = json.getString(gpsKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "gps字段解析出错");
        }

        try {
            name = json.getString(nameKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "name字段解析出错");
        }

        try {
            size = json.getInt(sizeKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "size字段解析出错");
        }

        try {
            status = json.getString(statusKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "status字段解析出错");
        }

        try {
            meta = json.getString(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "meta字段解析出错");
        }

        try {
            created = json.getLong(createdKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "created字段解析出错");
        }

        try {
            modified = json.getLong(modifiedKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "modified字段解析出错");
        }

        try {
            mapUrl = json.getString(mapUrlKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "mapUrl字段解析出错");
        }

        try {
            previewUrl = json.getString(previewUrlKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(MapData.class.getSimpleName(), "previewUrl字段解析出错");
        }
    }

    public String getGps(){
        return gps;
    }

    public String getMapId() {
        return mapId;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    /**
     * Combines modified and mapId: modified 42 and mapId "m1" give "42+m1.bin". A null mapId gives
     * "42+null.bin".
     */
    public String getMapFileName(){
        return modified + "+" + this.mapId + ".bin";
    }

    /**
     * Factory that ArMapResponse calls for each element of a result array.
     */
    public static MapData fromJsonObject(JSONObject json){
        return new MapData(json);
    }

    @Override
    public String toString() {
        // Each pair is written as key, full-width colon, value, with no separator between pairs;
        // meta comes last.
        StringBuffer sb = new StringBuffer();
        sb.append(mapIdKey).append("：").append(mapId).append(gpsKey).append("：").append(gps)
                .append(nameKey).append("：").append(name).append(sizeKey).append("：").append(size)
                .append(statusKey).append("：").append(status).append(createdKey).append("：").append(created)
                .append(modifiedKey).append("：").append(modified).append(mapUrlKey).append("：").append(mapUrl)
                .append(previewUrlKey).append("：").append(previewUrl).append(metaKey).append("：").append(meta);
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Operator precedence makes this (mapId.hashCode() & size) | (gps.hashCode() >> 2).
        // Example: hashes 6 and 8 with size 3 give 2 | 2 = 2. Adding modified 10 yields the long
        // 12, so the result is "12".hashCode(). mapId and gps must be non-null.
        int flag = mapId.hashCode() & size | gps.hashCode() >> 2;
        return String.valueOf(flag + modified).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Both objects need non-null mapId and gps. The compared fields are exactly those hashCode
        // reads, so equal objects get equal hashes.
        boolean isEquals = false;
        if (obj == null) {
            return isEquals;
        }

        if (!(obj instanceof MapData)) {
            return isEquals;
        }

        MapData data = (MapData) obj;

        isEquals = data.mapId.equals(this.mapId) && data.size == this.size && data.modified == this.modified &&  data.gps.equals(this.gps);
        return isEquals;
    }
}
