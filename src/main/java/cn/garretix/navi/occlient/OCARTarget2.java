/*
 * Parses one recognition target from JSON into members, using one try block per key so a bad field
 * is logged with the full JSON and leaves only that member at its default. targetId, imageUrl and
 * imageData are package-visible, and OCARCache uses targetId as its map key. imageData is never
 * assigned in this class and stays null here.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import org.json.JSONObject;

public class OCARTarget2 {
	String targetId;
    String imageUrl;
    byte[] imageData;
	private String name, type;
	private long created, modified;
    private int grade;
    private String meta;
    private String size;
    private boolean active;

    private JSONObject json = null;

    private OCARTarget2(JSONObject object) {
        json = object;
        assert json.has("name");
        assert json.has("created");
        assert json.has("grade");
        assert json.has("image");
        assert json.has("targetId");
        assert json.has("modified");
        assert json.has("meta");
        assert json.has("active");
        assert json.has("type");
        assert json.has("size");
        try {
            name = json.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "name 字段解析错误-完整json:" + json.toString());
        }
        try {
            created = json.getLong("created");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "created 字段解析错误-完整json:" + json.toString());
        }
        try {
            // A grade that getInt cannot read leaves grade at 0.
            grade = json.getInt("grade");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "grade 字段解析错误-完整json:" + json.toString());
        }
        try {
            // The JSON key is "image", but the value is stored as imageUrl; the length and null
            // checks below apply only when assertions are enabled.
            imageUrl = json.getString("image");
            assert imageUrl.length() > 0;
            assert imageData == null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "imageUrl 字段解析错误-完整json:" + json.toString());
        }
        try {
            targetId = json.getString("targetId");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "targetId 字段解析错误-完整json:" + json.toString());
        }
        try {
            modified = json.getLong("modified");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "modified 字段解析错误-完整json:" + json.toString());
        }
        try {
            meta = json.getString("meta");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "meta 字段解析错误-完整json:" + json.toString());
        }
        try {
            active = OCUtil.getInstent().convertToBooleanFromString(json.getString("active"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "active 字段解析错误-完整json:" + json.toString());
        }
        try {
            type = json.getString("type");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "type 字段解析错误-完整json:" + json.toString());
        }
        try {
            size = json.getString("size");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARTarget:", "size 字段解析错误-完整json:" + json.toString());
        }
    }
    
    /**
     * Gives the timestamp as a decimal string, e.g. modified 1500 becomes "1500"; if modified
     * failed to parse, the result is "0", not empty.
     */
    public final String getModified() {
		return modified+"";
	}
	
    @Override
    public String toString() {
    	return json.toString();
    }

    public static OCARTarget2 fromJSONObject(JSONObject json) {
    	return new OCARTarget2(json);
    }
}
