/*
 * Wraps one JSON reply, copying its keys msg, result, error, timestamp, path and statusCode into
 * fields once, at construction through fromJSONObject; afterwards the fields are only read through
 * getters. Each key is handled on its own. A missing key only logs a debug line, and a value of
 * the wrong type logs an error. In both cases that field keeps its Java default (null or 0) while
 * the remaining keys are still read. The input object itself is kept so toString can show it.
 */
package com.garretix.waicproject.occlient;

import android.util.Log;

import com.garretix.waicproject.tools.LogUtile;

import org.json.JSONObject;

/**
 * 扫描结果回调数据结构
 *
 * {"msg":"Resolve Successfully!","result":{},"error":"","timestamp":1532075221449,"path":"","statusCode":0}
 *
 * private String msg;//"Resolve Successfully!",
 * private JsonObject result;//{},
 * private String error;//"",
 * private long timestamp;//1532075221449,
 * private String path;//"",
 * private int statusCode;//0
 */
public class OCResponse {
    
    private String TAG = "OCResponse";
    
    /**
     * Held only for toString; every getter reads the parsed copies below instead.
     */
    private JSONObject jsonObject = null;
    
    /**
     * ****************primitive properties*******************
     */
    private String msg;//"Resolve Successfully!",
    private JSONObject result;//{},
    private String error;//"",
    private long timestamp;//1532075221449,
    private String path;//"",
    private int statusCode;//0
    
    public String getMsg() {
        return msg;
    }
    
    public JSONObject getResult() {
        return result;
    }
    
    public String getError() {
        return error;
    }
    
    /**
     * Returns the millisecond timestamp as decimal text, e.g. 1532075221449 becomes
     * "1532075221449"; a missing or unreadable timestamp gives "0".
     */
    public String getDate() {
        return timestamp + "";
    }
    
    public String getPath() {
        return path;
    }
    
    public int getStatusCode() {
        return statusCode;
    }
    
    public static OCResponse fromJSONObject(JSONObject object) {
        return new OCResponse(object);
    }
    
    /**
     * Passing null makes the first has() call throw NullPointerException, so callers must hand
     * over a parsed object.
     */
    private OCResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        parseJSONObject(jsonObject);
    }
    
    private void parseJSONObject(JSONObject jsonObject) {
        // msg
        if (jsonObject.has("msg")) {
            try {
                this.msg = jsonObject.getString("msg");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("OCResponse:", "msg 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json msg 字段没有");
        }
    
        // result
        if (jsonObject.has("result")) {
            try {
                // getJSONObject throws when result is present but is not an object, e.g. a string
                // or array, which leaves result null.
                this.result = jsonObject.getJSONObject("result");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("OCResponse:", "result 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json result 字段没有");
        }
    
        // error
        if (jsonObject.has("error")) {
            try {
                // optString with a null fallback returns that fallback instead of throwing when
                // the key holds no usable value.
                this.error = jsonObject.optString("error", null);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("OCResponse:", "error 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json error 字段没有");
        }
    
        // date
        if (jsonObject.has("timestamp")) {
            try {
                this.timestamp = jsonObject.getLong("timestamp");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("OCResponse:", "timestamp 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json timestamp 字段没有");
        }
    
        // path
        if (jsonObject.has("path")) {
            try {
                this.path = jsonObject.optString("path", null);
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("OCResponse:", "path 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json path 字段没有");
        }
    
        // statusCode
        if (jsonObject.has("statusCode")) {
            try {
                // getInt throws on a value that is not a number, which leaves statusCode at 0.
                this.statusCode = jsonObject.getInt("statusCode");
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.e("OCResponse:", "statusCode 字段解析出错" + jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG, "json statusCode 字段没有");
        }
    
    }
    
    /**
     * Zero means success; because a missing or unreadable statusCode also leaves 0, such a reply
     * counts as OK as well.
     */
    public boolean isStatusCodeOK() {
        return this.getStatusCode() == 0;
    }
    
    @Override
    public String toString() {
        // The timestamp is printed under the label date, matching getDate.
        return "OCResponse{" +
                "TAG='" + TAG + '\'' +
                ", jsonObject=" + jsonObject +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", error='" + error + '\'' +
                ", date='" + timestamp + '\'' +
                ", path='" + path + '\'' +
                ", statusCode=" + statusCode +
                '}';
    }
}
