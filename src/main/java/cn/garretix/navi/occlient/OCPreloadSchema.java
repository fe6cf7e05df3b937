/*
 * Parses the result object of the preload endpoint into a schema holding its id, name, timestamps,
 * flags, two string lists and a list of OCARTarget2 targets. The private constructor, reached only
 * through fromJSONObject, reads each key in its own try block. A missing or malformed key is
 * therefore logged and leaves that field at its default (null, 0 or false), while the other fields
 * still load. OCClient2 compares getModified() with the cached copy to decide whether to replace
 * it, and toString() returns the JSON object that was given.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCPreloadSchema {
    /**
     * The source object is kept as given and is what toString() returns.
     */
    JSONObject json = null;

    /**
     * Package-private so OCClient2 can key the preloads cache by it. It stays null if the key
     * fails to parse.
     */
    String startSchemaId;
    private String schemaName;
    private long createdTime;
    private long modifiedTime;
    private boolean active;
    private String loadTargets;

    private String loadARBindings;
    private ArrayList<String> crsIdToStart;
    private ArrayList<String> arbindingArray;


    /**
     * Package-private list of parsed targets. It stays null if any target element fails to parse.
     */
    ArrayList<OCARTarget2> targets;

    private OCPreloadSchema(JSONObject data) {
        json = data;
        // These asserts are checked only when assertions are enabled. Otherwise a missing key is
        // caught by the try blocks below.
        assert data.has("startSchemaId");
        assert data.has("name");
        assert data.has("created");
        assert data.has("loadTargets");
        assert data.has("crsIdToStart");
        assert data.has("targets");
        assert data.has("modified");
        assert data.has("active");
        assert data.has("loadARBindings");
        assert data.has("arbindingArray");


        try {
            this.startSchemaId = data.getString("startSchemaId");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "startSchemaId 字段解析出错" + data.toString());
        }


        try {
            this.schemaName = data.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "name 字段解析出错" + data.toString());
        }

        try {
            this.createdTime = data.getLong("created");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "created 字段解析出错" + data.toString());
        }

        try {
            this.modifiedTime = data.getLong("modified");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "modified 字段解析出错" + data.toString());
        }

        try {
            // Read as a string and converted by OCUtil; if that fails, active stays false.
            this.active = OCUtil.getInstent().convertToBooleanFromString(data.getString("active"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "active 字段解析出错" + data.toString());
        }

        try {
            this.loadTargets = data.getString("loadTargets");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "loadTargets 字段解析出错" + data.toString());
        }

        try {
            this.loadARBindings = data.getString("loadARBindings");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "loadARBindings 字段解析出错" + data.toString());
        }


        try {
            // crsIdToStart holds JSON array text inside a string and is parsed a second time. For
            // example, "[\"a\",\"b\"]" gives a list of two entries.
            this.crsIdToStart = parseStringArray(data.getString("crsIdToStart"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "crsIdToStart 字段解析出错" + data.toString());
        }


        try {
            this.arbindingArray= parseStringArray(data.getString("arbindingArray"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "arbindingArray 字段解析出错" + data.toString());
        }

        try {
            // Unlike the two string-encoded lists above, targets is read as a real JSON array. If
            // any element is not an object, the whole list stays null.
            this.targets= parseTargets(data.getJSONArray("targets"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCPreload:", "targets 字段解析出错" + data.toString());
        }

    }

    /**
     * Returns modifiedTime in decimal, so 1700 becomes "1700". An unparsed modified field gives
     * "0".
     */
    public String getModified() {
        return modifiedTime + "";
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static OCPreloadSchema fromJSONObject(JSONObject data) {
        return new OCPreloadSchema(data);
    }

    /**
     * Throws JSONException when the text is not a JSON array or an element cannot be read as a
     * string. The caller's try block then leaves the field null.
     */
    private static ArrayList<String> parseStringArray(String stringArray) throws JSONException {
        JSONArray valuesArray = new JSONArray(stringArray);

        ArrayList<String> array = new ArrayList<String>();
        for (int i = 0; i < valuesArray.length(); ++i) {
            array.add(valuesArray.getString(i));
        }
        return array;
    }

    /**
     * Elements are parsed in order. The first bad one throws, and the partly filled list is
     * discarded.
     */
    private static ArrayList<OCARTarget2> parseTargets(JSONArray arrayJson) throws JSONException {
        ArrayList<OCARTarget2> value = new ArrayList<OCARTarget2>();
        for (int i = 0; i < arrayJson.length(); ++i) {
            value.add(OCARTarget2.fromJSONObject(arrayJson.getJSONObject(i)));
        }
        return value;
    }
}
