/*
 * Holds one preload record parsed from JSON, keeping both the raw JSON object and fields read from
 * it. Only the static fromJSONObject creates instances; the constructor stores the JSON and parses
 * each known key on its own. A missing key or a value that fails to parse is logged and leaves
 * that field at its default, so null for strings and lists, 0 for numbers and false for active,
 * without stopping the other fields. OCCache keys preloads by getStartSchemaId, compares them with
 * getModified, indexes targets from getTargets and saves getJsonObject back to its index file.
 */
package com.garretix.waicproject.occlient;

import android.util.Log;

import com.garretix.waicproject.tools.LogUtile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OCPreload {
    private static final String TAG = "OCPreload";

    private String startSchemaId;
    private String name;
    private long created;
    private long modified;
    private boolean active;
    private String loadTargets;
    private String loadARBindings;
    private ArrayList<String> crsIdToStart;
    private ArrayList<String> arbindingArray;
    private ArrayList<OCARTarget> targets;
    /**
     * The JSON this object was built from; OCCache writes it to the index file and toString
     * returns its text, so it must stay the same object passed to fromJSONObject.
     */
    private JSONObject jsonObject = null;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Parsing errors never reach the caller; each field handles its own failure inside
     * parseJSONObject.
     */
    private OCPreload(JSONObject content) { // 只能被 fromJSONObject() 调用
        jsonObject = content;
        parseJSONObject(content);
    }

    public String getStartSchemaId() {
        return startSchemaId;
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        // The number is returned as decimal text, e.g. 57 becomes "57".
        return "" + created;
    }

    public String getModified() {
        // OCCache compares this text for staleness; a record without modified gives "0", which
        // still differs from the "" used for an uncached id.
        return "" + modified;
    }

    public boolean isActive() {
        return active;
    }

    public String isLoadTargets() {
        return loadTargets;
    }

    public String isLoadARBindings() {
        return loadARBindings;
    }

    public ArrayList<String> getCrsKeyToStart() {
        return crsIdToStart;
    }

    public ArrayList<String> getArbindingArray() {
        return arbindingArray;
    }

    public ArrayList<OCARTarget> getTargets() {
        return targets;
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    public static OCPreload fromJSONObject(JSONObject jsonObject) {
        return new OCPreload(jsonObject);
    }

    /**
     * Parses text holding a JSON array into a list of strings, e.g. the text ["a","b"] gives [a,
     * b]; text that is not a JSON array throws JSONException.
     */
    private ArrayList<String> parseStringOfArrayListFromJSONArrayString(String str) throws JSONException {
        JSONArray jsonArray = new JSONArray(str);
        ArrayList<String> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            arrayList.add(jsonArray.getString(i));
        }
        return arrayList;
    }

    /**
     * Each element must be a JSON object; the flag is passed to OCARTarget.fromJSONObject for
     * every element.
     */
    private ArrayList<OCARTarget> parseOCARTargetOfArrayListFromJSONArray(JSONArray jsonArray, boolean full) throws JSONException {
        ArrayList<OCARTarget> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); ++i) {
            arrayList.add(OCARTarget.fromJSONObject(jsonArray.getJSONObject(i), full));
        }
        return arrayList;
    }

    private void parseJSONObject(JSONObject content) {

        // Checking the key first separates a missing field, logged at debug level, from a present
        // one that fails to parse, logged as an error.
        if (content.has("startSchemaId")) {
            try {
                startSchemaId = content.getString("startSchemaId");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "startSchemaId 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 startSchemaId 字段");
        }
        if (content.has("name")) {
            try {
                name = content.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "name 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 name 字段");
        }
        if (content.has("created")) {
            try {
                // getLong accepts numbers or numeric text; anything else is caught below and
                // created stays 0.
                created = content.getLong("created");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "created 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 created 字段");
        }
        if (content.has("modified")) {
            try {
                modified = content.getLong("modified");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "modified 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 modified 字段");
        }
        if (content.has("active")) {
            try {
                // The value is read as text first, then converted through OCUtil, so both true and
                // "true" arrive as the same string.
                active = OCUtil.getInstent().convertToBooleanFromString(content.getString("active"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "active 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 active 字段");
        }
        if (content.has("loadTargets")) {
            try {
                loadTargets = content.getString("loadTargets");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "loadTargets 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 loadTargets 字段");
        }
        if (content.has("loadARBindings")) {
            try {
                loadARBindings = content.getString("loadARBindings");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "loadARBindings 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 loadARBindings 字段");
        }
        if (content.has("crsIdToStart")) {
            try {
                // The field is read as text and parsed again as a JSON array, so it may be stored
                // either as an array or as a string holding array text.
                crsIdToStart = parseStringOfArrayListFromJSONArrayString(String.valueOf(content.getString("crsIdToStart")));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "crsIdToStart 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 crsIdToStart 字段");
        }
        if (content.has("arbindingArray")) {
            try {
                // Same approach as crsIdToStart: the value's text form is parsed as a JSON array
                // of strings.
                arbindingArray = parseStringOfArrayListFromJSONArrayString(content.getString("arbindingArray"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "arbindingArray 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 arbindingArray 字段");
        }
        if (content.has("targets")) {
            try {
                // Unlike the two string lists, targets must be a real JSON array; a single bad
                // element makes the whole list stay null.
                targets = parseOCARTargetOfArrayListFromJSONArray(content.getJSONArray("targets"), true);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCPreload:", "targets 字段解析出错" + content.toString());
            }
        } else {
            LogUtile.d(TAG, "json没有 targets 字段");
        }
    }
}
