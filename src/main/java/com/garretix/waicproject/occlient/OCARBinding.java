/*
 * Wraps one JSON object that links a target to a content item, parsing fifteen known keys into
 * typed fields when it is built. Each key is read on its own. A missing key logs at debug level,
 * and an unreadable one logs the whole JSON at error level. Either way the field keeps its default
 * (null, 0 or false) while the remaining keys still parse. Unlike the asset and target wrappers,
 * fromJSONObject returns the new object directly and never null. Timestamps are stored as long and
 * returned as decimal strings, and toString returns the stored JSON.
 */
package com.garretix.waicproject.occlient;

import android.util.Log;

import com.garretix.waicproject.tools.LogUtile;

import org.json.JSONObject;

public class OCARBinding {

    /**
     * Kept for toString; it is set before parsing and never replaced.
     */
    private JSONObject jsonObject = null;

    private String arbindingId;
    private String contentUrl;
    private String crsId;
    private String name;
    private String targetType;
    private String contentName;
    private String contentId;
    private long created;
    private long targetModified;
    private long modified;
    private String targetUrl;
    private boolean active;
    private long contentModified;
    private String targetName;
    private String target;
    private static final String TAG = "OCARBinding";

    /**
     * jsonObject must be non-null, since parseJSONObject calls has on it straight away.
     */
    private OCARBinding(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        parseJSONObject(jsonObject);
    }

    public String getArbindingId() {
        return arbindingId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * Returns the value read from the crsId key.
     */
    public String getDatabaseId() {
        return crsId;
    }

    public String getName() {
        return name;
    }

    public String getTargetType() {
        return targetType;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentId() {
        return contentId;
    }

    /**
     * Returns "0" when created was missing or unreadable; 1500000000000 becomes "1500000000000".
     */
    public String getCreated() {
        return ""+created;
    }

    public String getTargetModified() {
        return ""+targetModified;
    }

    public String getModified() {
        return ""+modified;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    /**
     * False both when active was parsed as false and when it was missing or failed to parse.
     */
    public boolean isActive() {
        return active;
    }

    public String getContentModified() {
        return ""+contentModified;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTarget() {
        return target;
    }


    @Override
    public String toString() {
        return jsonObject.toString();
    }

    /**
     * No validity check is made, so any non-null JSON object yields a binding, even one carrying
     * none of the expected keys.
     */
    public static OCARBinding fromJSONObject(JSONObject jsonObject) {
        return new OCARBinding(jsonObject);
    }

    private void parseJSONObject(JSONObject jsonObject) {

        // Keys are read in a fixed order but independently, so a failure on one key does not stop
        // the rest. The log tags here are literal strings rather than TAG.
        if (jsonObject.has("arbindingId")) {
            try {
                arbindingId = jsonObject.getString("arbindingId");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","arbindingId 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有arbindingId 字段");
        }

        if (jsonObject.has("contentUrl")) {
            try {
                contentUrl = jsonObject.getString("contentUrl");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","contentUrl 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 contentUrl 字段");
        }

        if (jsonObject.has("crsId")) {
            try {
                crsId = jsonObject.getString("crsId");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","crsId 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 crsId 字段");
        }

        if (jsonObject.has("name")) {
            try {
                name = jsonObject.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","name 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 name 字段");
        }

        if (jsonObject.has("targetType")) {
            try {
                targetType = jsonObject.getString("targetType");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","targetType 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 targetType 字段");
        }

        if (jsonObject.has("contentName")) {
            try {
                contentName = jsonObject.getString("contentName");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","contentName 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 contentName 字段");
        }

        if (jsonObject.has("contentId")) {
            try {
                contentId = jsonObject.getString("contentId");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","contentId 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 contentId 字段");
        }

        // getLong throws for a value that cannot be read as a long, and the catch leaves created
        // at 0. The same holds for targetModified, modified and contentModified below.
        if (jsonObject.has("created")) {
            try {
                created = jsonObject.getLong("created");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","created 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 created 字段");
        }

        if (jsonObject.has("targetModified")) {
            try {
                targetModified = jsonObject.getLong("targetModified");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","targetModified 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 targetModified 字段");
        }

        if (jsonObject.has("modified")) {
            try {
                modified = jsonObject.getLong("modified");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","modified 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 modified 字段");
        }

        if (jsonObject.has("targetUrl")) {
            try {
                targetUrl = jsonObject.getString("targetUrl");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","targetUrl 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 targetUrl 字段");
        }

        // active arrives as a string and OCUtil turns it into a boolean; any exception leaves it
        // false.
        if (jsonObject.has("active")) {
            try {
                active = OCUtil.getInstent().convertToBooleanFromString(jsonObject.getString("active"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","active 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 active 字段");
        }

        if (jsonObject.has("contentModified")) {
            try {
                contentModified = jsonObject.getLong("contentModified");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","contentModified 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 contentModified 字段");
        }

        if (jsonObject.has("targetName")) {
            try {
                targetName = jsonObject.getString("targetName");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","targetName 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 targetName 字段");
        }

        if (jsonObject.has("target")) {
            try {
                target = jsonObject.getString("target");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARBinding:","target 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d("OCARBinding: ","json没有 target 字段");
        }
    }
}
