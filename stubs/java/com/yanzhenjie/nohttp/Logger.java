/*
 * Stand-in for NoHttp's Logger (com.yanzhenjie.nohttp, not served): the debug switch, which makes
 * the request queue log each request and its result.
 */
package com.yanzhenjie.nohttp;

public class Logger {

    private static boolean debug;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void d(String msg) {
        if (debug) {
            android.util.Log.d("NoHttp", msg);
        }
    }
}
