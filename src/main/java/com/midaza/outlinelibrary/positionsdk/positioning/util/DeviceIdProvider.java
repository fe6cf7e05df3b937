/*
 * Produces a device identifier string. It normally derives a UUID from the hash codes of the
 * android_id setting and the build serial, so the same device yields the same value across calls.
 * For one specific android_id value it instead uses a random UUID stored in private preferences,
 * and later calls reuse the stored value.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceIdProvider {

    /**
     * Created on first need and kept in static fields for later calls.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * 获取设备ID，固定不变值
     */
    public static String getDeviceId(Context context) {
        String deviceId = null;
        if (TextUtils.isEmpty(deviceId) || deviceId.equals("000000000000000")
                || deviceId.startsWith("[B@")) {
            String id = Build.SERIAL;
            String name = "android_id";
            String hardware = Settings.System.getString(context.getContentResolver(), name);
            // The most significant bits come from the android_id hash and the least significant
            // bits from the serial hash.
            UUID uuid = new UUID(hardware.hashCode(), id.hashCode());
            deviceId = uuid.toString();
            if (TextUtils.isEmpty(deviceId) || hardware.equals("9774d56d682e549c")) {
                if (prefs == null) {
                    prefs = context.getSharedPreferences("sdk_uuid", Context.MODE_PRIVATE);
                }
                if (editor == null) {
                    editor = prefs.edit();
                }
                boolean hasGetDeviceId = prefs.getBoolean("hasGetDeviceId", false);
                if (hasGetDeviceId) {
                    deviceId = prefs.getString("deviceId", "00000000-5d1e-a3e3-ffff-ffff8ce78d75");
                } else {
                    deviceId = UUID.randomUUID().toString();
                    editor.putBoolean("hasGetDeviceId", true);
                    editor.putString("deviceId", deviceId);
                    editor.apply();
                }
            }
        }
        return deviceId;
    }

}
