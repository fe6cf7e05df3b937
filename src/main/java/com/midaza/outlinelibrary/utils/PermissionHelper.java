/*
 * Checks, requests and explains two runtime permissions, fine location and external-storage write,
 * which are held in one shared array. The check helpers compare each entry against the granted
 * state. requestPermission asks for the whole array at once, but only on Android 6.0 and later and
 * only when at least one permission is missing. launchPermissionSettings opens the app's system
 * settings page, where the user can grant permissions by hand.
 */
package com.midaza.outlinelibrary.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives this value.
     */
    private static final int PERMISSION_CODE = 0;

    private static String[] permissionArr = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    //判断权限是否已经授予
    public static boolean hasPermission(Activity activity) {
        return (
                ContextCompat.checkSelfPermission(activity, permissionArr[0]) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(activity, permissionArr[1]) == PackageManager.PERMISSION_GRANTED
        );
    }

    //判断权限是否缺失
    private static boolean lacksPermission(Context context, String permission) {
        // Logs only while PLog logging is on; the permission is checked a second time for the
        // return value.
        PLog.d(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED ? "判断是否缺少权限 : true" : "判断是否缺少权限 : false");
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static boolean lacksPermissions(Context context) {
        // Stops at the first denied permission, so true means at least one permission is missing.
        for (String permission : permissionArr) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    //启动应用的设置
    public static void launchPermissionSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    //请求权限
    public static void requestPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionHelper.lacksPermissions(context)) {
                // The context is cast to Activity, so callers must pass an Activity or a
                // ClassCastException is thrown.
                ActivityCompat.requestPermissions((Activity) context, permissionArr, PERMISSION_CODE);
            }
        }
    }

    //判断是否需要向用户说明权限用途
    public static boolean shouldShowRequestPermissionRationale(Activity activity) {
        // True when the system would show a rationale for either permission.
        boolean shows = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionArr[0])
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionArr[1]);
        return shows;
    }
}
