/*
 * Serializes a batch of scanned beacons into a JSON request body. The body holds a ble array with
 * mac, rssi and txpower for each beacon, plus the device ID, a movement flag and two fixed fields.
 * Returns null when no device ID is available or when JSON building fails.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.beacon.motion.MotionDetector;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconJsonBuilder {
    public static final String TAG = "c";

    public static String buildJsonString(List<BeaconInfo2> infos, Context context) {
        String jsonFormatStr = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < infos.size(); i++) {
                JSONObject json = new JSONObject();
                // The mac field holds major and minor joined by a colon, e.g. major 10 and minor 5
                // give 10:5.
                json.put("mac", infos.get(i).getMajor() + ":" + infos.get(i).getMinor());
                json.put("rssi", infos.get(i).getRssi());
                json.put("txpower", infos.get(i).getMeasuredPower());
                jsonArray.put(json);
            }
            jsonObject.put("ble", jsonArray);
            String userid = DeviceIdProvider.getDeviceId(context);
            if (TextUtils.isEmpty(userid)) {
                Log.d(TAG, "getJsonString: mac地址获取不到");
                return null;
            }
            jsonObject.put("userid", userid);
            // 1 when the motion detector reports movement, else 0.
            jsonObject.put("move", MotionDetector.getInstance().isMove() ? 1 : 0);
            jsonObject.put("rsp", 1);
            jsonObject.put("sys", 0);
            jsonFormatStr = jsonObject.toString();
            Log.d(TAG, "getJsonString: " + jsonFormatStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonFormatStr;
    }

}
