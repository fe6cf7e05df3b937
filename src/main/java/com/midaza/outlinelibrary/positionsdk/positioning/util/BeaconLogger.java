/*
 * Static logging facade: d, debug and log all write at debug level, while verbose, info, warn and
 * error go to their matching Log levels, each under the caller's tag.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.util;

import android.util.Log;

/**
 * Log wrapper of the positioning SDK: each level goes to android.util.Log under the given tag.
 */
public class BeaconLogger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
