/*
 * Holds one manifest entry: eight values read from a JSON object by fixed keys, plus mapId and
 * resourcePath. Those last two never come from JSON and are filled in through their setters.
 * Parsing is done field by field, so a bad field only leaves its default. toString writes the
 * eight parsed values back as JSON-style text.
 */
package cn.garretix.navi.occlient.map;

import android.util.Log;

import org.json.JSONObject;

public class ManifestBean {

    /**
     * Public list of four type strings. Nothing in this class checks the type field against it.
     */
    public static final String[] types = {"image", "video", "ezm", "ezp"};

    private final String idKey = "id";
    private final String nameKey = "name";
    private final String typeKey = "type";
    private final String scaleKey = "scale";
    private final String positionKey = "position";
    private final String rotationKey = "rotation";
    private final String contentIdKey = "contentId";
    private final String contentUrlKey = "contentUrl";


    /**
     * Stays 0 when the id key is missing or not an integer.
     */
    private int id;
    private String name;
    private String type;
    /**
     * scale, position and rotation are held as text. toString writes them unquoted, so their text
     * must already be valid JSON for the output to parse.
     */
    private String scale;
    private String position;
    private String rotation;
    private String contentId;
    private String contentUrl;

    /**
     * Not read from JSON and not written by toString; only the setters below change these two
     * fields.
     */
    private String mapId;
    private String resourcePath;

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public ManifestBean() {
    }

    /**
     * json must be non-null. Each key is read in its own try block, so a missing or mistyped key
     * logs and leaves that field at 0 or null without stopping the rest. The asserts apply only
     * when assertions are enabled.
     */
    public ManifestBean(JSONObject json) {
        assert json.has(idKey);
        assert json.has(nameKey);
        assert json.has(typeKey);
        assert json.has(scaleKey);
        assert json.has(positionKey);
        assert json.has(rotationKey);
        assert json.has(contentIdKey);
        assert json.has(contentUrlKey);

        try {
            id = json.getInt(idKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "id字段解析出错");
        }

        try {
            name = json.getString(nameKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "name字段解析出错");
        }

        try {
            type = json.getString(typeKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "type字段解析出错");
        }

        try {
            scale = json.getString(scaleKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "scale字段解析出错");
        }

        try {
            position = json.getString(positionKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "position字段解析出错");
        }

        try {
            rotation = json.getString(rotationKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "rotation字段解析出错");
        }

        try {
            contentId = json.getString(contentIdKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "contentId字段解析出错");
        }

        try {
            contentUrl = json.getString(contentUrlKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ManifestBean.class.getSimpleName(), "contentUrl字段解析出错");
        }
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRotation(String rotation) {
        this.rotation = rotation;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public int getId() {
        return id;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getType() {
        return type;
    }

    public static ManifestBean fromJsonObject(JSONObject json) {
        return new ManifestBean(json);
    }

    @Override
    public String toString() {
        // Separator table: index 0 is the colon, 1 the comma, 2 the double quote.
        String[] split = {":", ",", "\""};
        StringBuffer sb = new StringBuffer();
            // id, scale, position and rotation are written unquoted; name, type, contentId and
            // contentUrl are quoted. Example: id 7, name "a", type "ezp", scale "1" begins
            // {"id":7,"name":"a","type":"ezp","scale":1,. A null value prints as null, so a null
            // name becomes "name":"null" while a null scale becomes "scale":null.
            sb.append("{").append(split[2]).append(idKey).append(split[2]).append(split[0]).append(id).append(split[1])
                    .append(split[2]).append(nameKey).append(split[2]).append(split[0]).append(split[2]).append(name).append(split[2]).append(split[1])
                    .append(split[2]).append(typeKey).append(split[2]).append(split[0]).append(split[2]).append(type).append(split[2]).append(split[1])
                    .append(split[2]).append(scaleKey).append(split[2]).append(split[0]).append(scale).append(split[1])
                    .append(split[2]).append(positionKey).append(split[2]).append(split[0]).append(position).append(split[1])
                    .append(split[2]).append(rotationKey).append(split[2]).append(split[0]).append(rotation).append(split[1])
                    .append(split[2]).append(contentIdKey).append(split[2]).append(split[0]).append(split[2]).append(contentId).append(split[2]).append(split[1])
                    .append(split[2]).append(contentUrlKey).append(split[2]).append(split[0]).append(split[2]).append(contentUrl).append(split[2])
                    .append("}");
        return sb.toString();
    }
}
