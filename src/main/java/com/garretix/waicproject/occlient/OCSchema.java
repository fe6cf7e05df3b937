/*
 * Turns one schema entry from a JSON configuration object into typed fields once, at construction
 * through fromJSONObject, and keeps the source object for getJsonObject and toString. Plain keys
 * are read as strings or longs, and active is mapped to a boolean through OCUtil. The
 * arbindingArray key holds a string of JSON array text, which is parsed into two separate lists
 * with equal elements, returned by getCrsKeyToStart and getArbindingArray. Each key is parsed on
 * its own: a missing or bad scalar leaves its field at null, 0 or false. A missing list key yields
 * an empty list, while a failure while building a list leaves that list null.
 */
package com.garretix.waicproject.occlient;

import android.util.Log;

import com.garretix.waicproject.tools.LogUtile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * environment.ezp文件内的配置class
 *
 * startSchemaId     ":"1",
 * name     ":"31d4fb46-ca38-4fb4-9e5a-1504a11fc277",
 * arbindingArray     ":"["1"]",
 * created     ":"1532075171852",
 * modified     ":"1532075177260",
 * active     ":"1",
 * loadTargets     ":"0",
 * loadARBindings     ":"0",
 * arBindings     ":[],
 * arbindingArray     ":"[]"
 */
public class OCSchema {

    private static final String TAG = "OCSchema";

    /**
     * Returned as-is by getJsonObject and toString, so those show any later change a caller makes
     * to this object, not the parsed fields.
     */
    private JSONObject jsonObject = null;

    /**
     * ****************primitive properties*******************
     */
    private String startSchemaId;
    private String name;
    /**
     * Filled from the arbindingArray key rather than a key of its own, so it has the same elements
     * as arbindingArray whenever both parse.
     */
    private ArrayList<String> crsIdToStart;
    private long created;//时间
    private long modified;
    /**
     * True only when the stored text is "1"; any other text, including "0" or "true", gives false.
     */
    private boolean active;
    private String loadTargets;
    private String loadARBindings;
    private ArrayList<OCARBinding> arBindings;
    private ArrayList<String> arbindingArray;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    private OCSchema(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        parseJSONObject(jsonObject);
    }

    @Override
    public String toString() {
        return jsonObject.toString();
    }

    public static OCSchema fromJSONObject(JSONObject jsonObject) {
        return new OCSchema(jsonObject);
    }

    public String getStartSchemaId() {
        return startSchemaId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the creation time as decimal text, e.g. 1532075171852 becomes "1532075171852", or
     * "0" when the key was missing or unreadable.
     */
    public String getCreated() {
        return created + "";
    }

    public ArrayList<String> getCrsKeyToStart() {
        return crsIdToStart;
    }

    public String getModified() {
        return modified + "";
    }

    public boolean isActive() {
        return active;
    }

    public String getLoadTargets() {
        return loadTargets;
    }

    public String getLoadARBindings() {
        return loadARBindings;
    }

    /**
     * Returns the internal list itself, so caller edits change this schema; it is null if any
     * binding failed to parse.
     */
    public ArrayList<OCARBinding> getArBindings() {
        return arBindings;
    }

    public ArrayList<String> getArbindingArray() {
        return arbindingArray;
    }

    private void parseJSONObject(JSONObject jsonObject) {

        // key=startSchemaId
        if (jsonObject.has("startSchemaId")) {
            try {
                this.startSchemaId = jsonObject.getString("startSchemaId");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "startSchemaId 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json startSchemaId 字段没有");
        }

        // key=name
        if (jsonObject.has("name")) {
            try {
                this.name = jsonObject.getString("name");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "name 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json name 字段没有");
        }

        // crsKeyToStart, read from key=arbindingArray
        try {
            ArrayList<String> tempList = new ArrayList<>();
            if (jsonObject.has("arbindingArray")) {
                // The value is itself a string of JSON array text, e.g. "[\"1\"]", which is parsed
                // a second time here and gives a one-element list holding "1". Text that is not a
                // JSON array throws into the catch below.
                JSONArray jsonArray = OCUtil.getInstent().jsonArrayOfStringFromString(jsonObject.getString("arbindingArray"));
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        tempList.add(jsonArray.getString(i));
                    }
                }
            } else {
                LogUtile.d(TAG, "json crsKeyToStart 字段没有");
            }
            // Assigned only after every element is read, so a failure partway leaves crsIdToStart
            // null rather than half filled; an absent key gives an empty list.
            this.crsIdToStart = tempList;
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "crsKeyToStart 字段解析出错" + jsonObject.toString());
        }

        //key=created
        if (jsonObject.has("created")) {
            try {
                this.created = jsonObject.getLong("created");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "created 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json created 字段没有");
        }

        //key=modified
        if (jsonObject.has("modified")) {
            try {
                this.modified = jsonObject.getLong("modified");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "modified 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json modified 字段没有");
        }

        //key=active
        if (jsonObject.has("active")) {
            try {
                this.active = OCUtil.getInstent().convertToBooleanFromString(jsonObject.getString("active"));
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "active 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json active 字段没有");
        }

        //key=loadTargets
        if (jsonObject.has("loadTargets")) {
            try {
                this.loadTargets = jsonObject.getString("loadTargets");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "loadTargets 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json loadTargets 字段没有");
        }

        //key=loadARBindings
        if (jsonObject.has("loadARBindings")) {
            try {
                this.loadARBindings = jsonObject.getString("loadARBindings");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e(TAG, "loadARBindings 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json loadARBindings 字段没有");
        }

        //key=arBindings
        try {
            ArrayList<OCARBinding> tempList = new ArrayList<>();
            if (jsonObject.has("arBindings")) {
                // Unlike arbindingArray, arBindings must already be a real JSON array whose
                // elements are objects. Any element that fails stops the loop and leaves
                // arBindings null.
                JSONArray jsonArray = jsonObject.getJSONArray("arBindings");
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; ++i) {
                        tempList.add(OCARBinding.fromJSONObject(jsonArray.getJSONObject(i)));
                    }
                }
            } else {
                LogUtile.d(TAG, "json arBindings 字段没有");
            }

            this.arBindings = tempList;
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "arBindings 字段解析出错" + jsonObject.toString());
        }

        //key=arbindingArray
        try {
            ArrayList<String> tempList = new ArrayList<>();
            if (jsonObject.has("arbindingArray")) {
                JSONArray jsonArray = OCUtil.getInstent().jsonArrayOfStringFromString(jsonObject.getString("arbindingArray"));
                if (jsonArray != null) {
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        tempList.add(jsonArray.getString(i));
                    }
                }
            } else {
                LogUtile.d(TAG, "json arbindingArray 字段没有");
            }
            this.arbindingArray = tempList;
        } catch (Exception exception) {
            exception.printStackTrace();
            Log.e(TAG, "arbindingArray 字段解析出错" + jsonObject.toString());
        }

    }
}
