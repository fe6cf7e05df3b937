/*
 * Wraps a SharedPreferences file with string get and put helpers and hands out one wrapper per
 * file name. Instances are cached by name, so repeated getInstance calls with the same name return
 * the same object. A null or whitespace-only name maps to the default file spUtils.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;

public class SpUtils {

    /**
     * Keyed only by file name, so the mode given the first time a name is requested is the one
     * used; later modes for that name are ignored.
     */
    private static final SimpleArrayMap<String, SpUtils> cache = new SimpleArrayMap<>();
    public static SpUtils instance;
    private SharedPreferences prefs;

    private SpUtils(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static SpUtils getInstance(Context context) {
        // The empty name counts as blank, so this opens the default spUtils file.
        return getInstance(context, "", Context.MODE_PRIVATE);
    }

    /**
     * 使用SpUtils，通过SpUtils.getInstance()获取对象
     *
     * @param name 文件名
     * @param mode 模式
     */
    public static SpUtils getInstance(Context context, String name, int mode) {
        if (isBlank(name)) {
            name = "spUtils";
        }
        SpUtils spUtils = cache.get(name);
        if (spUtils == null) {
            spUtils = new SpUtils(context, name, mode);
            cache.put(name, spUtils);
        }
        return spUtils;
    }

    /**
     * 判断是否为空
     *
     * @param str 待判断的字符串
     * @return if string is null or only whitespace, return true;<br/> otherwise return false.
     */
    private static boolean isBlank(String str) {
        // An empty string also counts as blank, since the loop finds no non-whitespace character.
        if (str == null) {
            return true;
        } else {
            int strLen = str.length();
            for (int i = 0; i < strLen; i++) {
                if (!Character.isWhitespace(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public String getString(@NonNull String key) {
        return getString(key, "");
    }

    public void putString(@NonNull final String key, final String value) {
        this.putString(key, value, false);
    }

    public void putString(@NonNull final String key, final String value, final boolean isCommit) {
        // commit writes synchronously and returns a result; apply queues the write and returns at
        // once.
        if (isCommit) {
            prefs.edit().putString(key, value).commit();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    public String getString(@NonNull final String key, final String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

}
