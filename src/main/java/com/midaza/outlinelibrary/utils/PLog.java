/*
 * Sends log text to logcat only while one process-wide switch is on. The switch is off until
 * openLog is called. Every log call goes through getTag, so a null tag falls back to a shared
 * default, and the one-argument d, e and w overloads pass a null tag down to their two-argument
 * forms. Two other helpers publish text as implicit broadcasts that any registered receiver can
 * pick up.
 */
package com.midaza.outlinelibrary.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;

import java.util.List;

public class PLog {

    private static final String DEFAULT_TAG = "MidazaLibrary";

    /**
     * 是否打印日志
     */
    private static boolean ON = false;

    /**
     * 打开打印日志
     */
    public static void openLog() {
        // ON is static, so this turns logging on for every caller in the process; PostionInit.init
        // calls it as its last step.
        ON = true;
    }

    /**
     * 关闭打印日志
     */
    public static void closeLog() {
        ON = false;
    }

    private static String getTag(String tag) {
        // Lets callers pass null, as the one-argument overloads do, and still get a usable tag;
        // d(null, "x") logs under "MidazaLibrary".
        return tag == null ? DEFAULT_TAG : tag;
    }

    /**
     * 打印debug
     */
    public static void d(Context context, String tag, String msg) {
        // The context argument is not read, so the output is the same as d(tag, msg).
        if (ON) {
            android.util.Log.d(getTag(tag), msg);
        }
    }

    public static void d(String msg) {
        d(null, msg);
    }

    /**
     * 打印debug
     */
    public static void d(String tag, String msg) {
        if (ON) {
            android.util.Log.d(getTag(tag), msg);
        }
    }

    public static void e(String msg) {
        e(null, msg);
    }

    /**
     * 打印error
     */
    public static void e(String tag, String msg) {
        if (ON) {
            android.util.Log.e(getTag(tag), msg);
        }
    }

    public static void w(String msg) {
        w(null, msg);
    }

    /**
     * 打印warn
     */
    public static void w(String tag, String msg) {
        if (ON) {
            android.util.Log.w(getTag(tag), msg);
        }
    }

    /**
     * 以debug级别打印
     */
    public static void count(Context context, String tag, String msg) {
        // Logs at debug level under the same tag rule as d, and the context is not read.
        if (ON) {
            android.util.Log.d(getTag(tag), msg);
        }
    }

    /**
     * 空实现
     */
    public static void i(Context context, String tag, List<BeaconInfo2> beacons) {
    }

    /**
     * Sends an implicit broadcast with action "com.midaza.log" and the message under extra
     * "LogMsg". Unlike the log methods, it ignores ON.
     */
    public static void sendLogBroadCast(Context context, String msg) {
        Intent intent = new Intent();
        intent.putExtra("LogMsg", msg);
        intent.setAction("com.midaza.log");
        context.sendBroadcast(intent);
    }

    /**
     * Same as sendLogBroadCast, but with action "com.midaza.scanbeacons" and extra "ScanBeacons".
     */
    public static void sendScanBeacons(Context context, String msg) {
        Intent intent = new Intent();
        intent.putExtra("ScanBeacons", msg);
        intent.setAction("com.midaza.scanbeacons");
        context.sendBroadcast(intent);
    }
}
