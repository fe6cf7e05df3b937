/*
 * Parses the start schema result into an id, name, timestamps, flags, a list of OCARBinding2
 * objects and two lists of strings. fromJSONObject keeps the source object for toString() and
 * hands it to parseFields. parseFields reads each key in its own try block, so one bad key is
 * logged and leaves only that field at its default. OCClient2 keys its startSchemas cache by
 * startSchemaId and uses getModified() to decide when a fetched schema replaces the cached one.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OCSchema2 {
    /**
     * Package-private so OCClient2 can key the startSchemas cache by it. It stays null if the key
     * fails to parse.
     */
    String startSchemaId;
    private String name;
    private long createdTime;
    /**
     * arbindingStrings and arbindingIds are both filled from the arbindingArray key in
     * parseFields.
     */
    private ArrayList<String> arbindingStrings;
    private long modifiedTime;
    private boolean active;
    private String loadTargets;
    private String loadARBindings;
    private ArrayList<OCARBinding2> arBindings;
    private ArrayList<String> arbindingIds;

    /**
     * Kept as given and returned by toString().
     */
    JSONObject json = null;

    private OCSchema2(JSONObject data) {
        json = data;
        parseFields(data);
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static OCSchema2 fromJSONObject(JSONObject data) {
        return new OCSchema2(data);
    }

    /**
     * Returns modifiedTime in decimal, so 1700 becomes "1700". An unparsed modified field gives
     * "0".
     */
    public String getModified() {
        return "" + modifiedTime;
    }

    private void parseFields(JSONObject data) {
        // These asserts are checked only when assertions are enabled. The try blocks below handle
        // missing keys either way.
        assert data.has("startSchemaId");
        assert data.has("name");
        assert data.has("crsIdToStart");

        assert data.has("created");
        assert data.has("modified");
        assert data.has("active");
        assert data.has("loadTargets");
        assert data.has("loadARBindings");
        assert data.has("arBindings");
        assert data.has("arbindingArray");


        try {
            this.startSchemaId = data.getString("startSchemaId");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "startSchemaId 字段解析出错" + data.toString());
        }


        try {
            this.name = data.getString("name");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "name 字段解析出错" + data.toString());
        }


        try {
            ArrayList<String> crsKeys = new ArrayList<String>();
            // When arbindingArray is absent, or OCUtil returns null for its text, the list is left
            // empty rather than null.
            if (data.has("arbindingArray")) {
                JSONArray keysArray = OCUtil.getInstent().jsonArrayOfStringFromString(data.getString("arbindingArray"));
                if (keysArray != null) {
                    for (int i = 0; i < keysArray.length(); ++i) {
                        crsKeys.add(keysArray.getString(i));
                    }
                }
            }
            // Assigned only after every element is read, so an unreadable element leaves the field
            // null rather than partly filled.
            this.arbindingStrings = crsKeys;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "crsKeyToStart 字段解析出错" + data.toString());
        }


        try {
            this.createdTime = data.getLong("created");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "created 字段解析出错" + data.toString());
        }

        try {
            this.modifiedTime = data.getLong("modified");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "modified 字段解析出错" + data.toString());
        }

        try {
            // Read as a string and converted by OCUtil; if that fails, active stays false.
            this.active = OCUtil.getInstent().convertToBooleanFromString(data.getString("active"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "active 字段解析出错" + data.toString());
        }

        try {
            this.loadTargets = data.getString("loadTargets");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "loadTargets 字段解析出错" + data.toString());
        }

        try {
            this.loadARBindings = data.getString("loadARBindings");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "loadARBindings 字段解析出错" + data.toString());
        }


        try {
            ArrayList<OCARBinding2> arBindings = new ArrayList<OCARBinding2>();
            // arBindings is a real JSON array of objects, each parsed by
            // OCARBinding2.fromJSONObject. A missing key gives an empty list.
            if (data.has("arBindings")) {
                JSONArray keysArray = data.getJSONArray("arBindings");
                if (keysArray != null) {
                    for (int i = 0; i < keysArray.length(); ++i) {
                        arBindings.add(OCARBinding2.fromJSONObject(keysArray.getJSONObject(i)));
                    }
                }
            }
            // Assigned after the loop, so a failure at any element leaves arBindings null.
            this.arBindings = arBindings;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "arBindings 字段解析出错" + data.toString());
        }


        try {
            ArrayList<String> arb = new ArrayList<String>();
            // Reads the same arbindingArray key as the earlier block, so when both succeed
            // arbindingIds is a separate list with the same contents as arbindingStrings.
            if (data.has("arbindingArray")) {
                JSONArray arrayOfStringFromString = OCUtil.getInstent().jsonArrayOfStringFromString(data.getString("arbindingArray"));
                if (arrayOfStringFromString != null) {
                    for (int i = 0; i < arrayOfStringFromString.length(); ++i) {
                        arb.add(arrayOfStringFromString.getString(i));
                    }
                }
            }
            this.arbindingIds = arb;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCSchema", "arbindingArray 字段解析出错" + data.toString());
        }

    }
}
