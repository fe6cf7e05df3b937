/*
 * Wraps the envelope that every server reply is parsed into: msg, result, error, timestamp, path
 * and statusCode. Each key is read in its own try block, so a missing or malformed key is logged
 * and leaves its field at the default. OCClient2 checks isSuccess(), then passes result to a
 * schema or asset parser, or builds its failure message from error and msg.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import org.json.JSONObject;

public class OCResponse {
    private String logTag = "OCResponse";
    private JSONObject jsonObject = null;

    String msg;
    /**
     * Stays null when the reply has no result key or its value is not an object.
     */
    JSONObject result;
    String error;
    private long timestamp;
    private String path;

    /**
     * Defaults to 0 when the key is missing or not an int, and isSuccess() then reports success.
     */
    private int statusCode;

    private OCResponse(JSONObject data) {
        jsonObject = data;
        assert data.has("msg");
        assert data.has("result");
        assert data.has("error");
        assert data.has("timestamp");
        assert data.has("path");
        assert data.has("statusCode");

        try {
            this.msg = data.getString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCResponse:", "msg 字段解析出错" + data.toString());
        }

        try {
            this.result = data.getJSONObject("result");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCResponse:", "result 字段解析出错" + data.toString());
        }

        try {
            // optString with a null fallback makes error null when the key is absent, rather than
            // an empty string.
            this.error = data.optString("error", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCResponse:", "error 字段解析出错" + data.toString());
        }

        try {
            this.timestamp = data.getLong("timestamp");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCResponse:", "timestamp 字段解析出错" + data.toString());
        }

        try {
            // Like error, path is null when the key is absent.
            this.path = data.optString("path", null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCResponse:", "path 字段解析出错" + data.toString());
        }

        try {
            this.statusCode = data.getInt("statusCode");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCResponse:", "statusCode 字段解析出错" + data.toString());
        }
    }

    public static OCResponse fromJSONObject(JSONObject data) {
        return new OCResponse(data);
    }

    /**
     * 0 is the only success code. Any other value sends OCClient2 to its cache fallback or its
     * failure message.
     */
    public boolean isSuccess() {
        return statusCode == 0;
    }

    /**
     * Used in the fallback log lines of OCClient2. It prints the raw envelope as well as each
     * parsed field.
     */
    @Override
    public String toString() {
        return "OCResponse{" +
                "TAG='" + logTag + '\'' +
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
