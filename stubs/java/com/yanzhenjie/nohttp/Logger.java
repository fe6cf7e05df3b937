/*
 * Stand-in for NoHttp's Logger (com.yanzhenjie.nohttp:nohttp 1.1.x), which is not served: the debug
 * switch the project calls; when on, RequestQueue logs each request and its outcome.
 */
package com.yanzhenjie.nohttp;

public class Logger {

    private static boolean debug;

    public static void setDebug(boolean debug) {
        Logger.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }
}
