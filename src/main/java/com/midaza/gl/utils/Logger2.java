/*
 * The untagged debug and info methods forward to their tagged forms with a null tag, and the
 * tagged bodies are empty, so no call here produces output.
 */
package com.midaza.gl.utils;

public class Logger2
{
    public static void logDebugWithTag(String tag, String msg) {
    }

    public static void logDebug(String msg){
        logDebugWithTag(null, msg);
    }

    public static void logInfoWithTag(String tag, String msg){
    }

    public static void logInfo(String msg){
        logInfoWithTag(null, msg);
    }

    public static void logError(String tag, String msg){
    }
}
