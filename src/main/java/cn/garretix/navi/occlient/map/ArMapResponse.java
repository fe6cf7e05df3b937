/*
 * Parses the service's reply envelope of msg, statusCode, timestamp and result into a typed holder
 * that ARMapClient passes to its callers. The shape of result decides its runtime type: a JSON
 * object becomes TargetData, a non-empty array becomes a List of MapData, and an empty array
 * becomes null. The type parameter is applied by unchecked casts, so callers must ask for the type
 * that matches the endpoint.
 */
package cn.garretix.navi.occlient.map;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArMapResponse<T> {

    private final String resultKey = "result";
    private final String msgKey = "msg";
    private final String statusCodeKey = "statusCode";
    private final String timestampKey = "timestamp";

    private int statusCode;
    private String msg;
    private long timestamp;
    private T result;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMsg() {
        return msg;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getResult() {
        return result;
    }

    /**
     * The raw return type lets callers assign the result to any ArMapResponse<X> without a cast.
     * All parsing happens in the constructor.
     */
    public static ArMapResponse fromJsonObject(JSONObject obj) {
        return new ArMapResponse<>(obj);
    }


    public ArMapResponse(JSONObject json) {
        parseFields(json);
    }

    public ArMapResponse() {
    }

    /**
     * Each field is read in its own try block, so a missing or mistyped field logs and keeps its
     * default (0 or null) while the others still parse. The asserts only check when assertions are
     * enabled.
     */
    private void parseFields(JSONObject json) {
        assert json.has(resultKey);
        assert json.has(msgKey);
        assert json.has(statusCodeKey);
        assert json.has(timestampKey);

        try {
            msg = json.getString(msgKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ArMap", "msg字段解析出错");
        }

        try {
            statusCode = json.getInt(statusCodeKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ArMap", "statusCode字段解析出错");
        }

        try {
            timestamp = json.getLong(timestampKey);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ArMap", "timestamp字段解析出错");
        }

        try {
            List<MapData> result = new ArrayList<>();
            JSONArray array = json.optJSONArray(resultKey);
            // A null here covers both a missing key and a non-array value. getJSONObject then
            // throws for anything that is not an object, the catch logs, and result stays null.
            if (array == null) {
                JSONObject tmp = json.getJSONObject(resultKey);
                TargetData data = TargetData.fromJsonObject(tmp);
                this.result = (T) data;
                return;
            }

            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tmp = array.getJSONObject(i);
                    MapData mapData = MapData.fromJsonObject(tmp);
                    result.add(mapData);
                }

                this.result = (T) result;
            } else {
                this.result = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ArMap", "result字段解析出错");
        }
    }

    /**
     * A missing or non-integer statusCode leaves the default 0, which also passes this check.
     */
    public boolean isStatusOK() {
        return statusCode == 0;
    }

    @Override
    public String toString() {
        // A null result is written as "null".
        StringBuffer sb = new StringBuffer();
        sb.append(statusCodeKey).append("：").append(statusCode)
                .append(msgKey).append("：").append(msg)
                .append(timestampKey).append("：").append(timestamp)
                .append(resultKey).append("：").append("{").append(String.valueOf(result)).append("}");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Requires non-null result and msg. Example: result hash 5 and timestamp 3 give sum 8;
        // with statusCode 0 the AND yields 0, so the hash is just msg.hashCode().
        long sum = result.hashCode() + timestamp;
        return (int) ((sum & statusCode) | msg.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ArMapResponse)) {
            return false;
        }

        // Raw cast, so the type argument is not compared. The other object's msg and result must
        // be non-null.
        ArMapResponse tmpObj = (ArMapResponse)obj;
        return tmpObj.statusCode == statusCode
                && tmpObj.msg.equals(msg)
                && tmpObj.timestamp == timestamp
                && tmpObj.result.equals(result);
    }
}
