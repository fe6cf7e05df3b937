/*
 * Forwards info, error and debug messages to android.util.Log only while the static DEBUG flag is
 * true; the flag starts false, so nothing logs until a caller sets it.
 */
package cn.garretix.navi.util;

import android.util.Log;

public class LogUtil {

    //记录日志调试状态
    public static boolean DEBUG;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
