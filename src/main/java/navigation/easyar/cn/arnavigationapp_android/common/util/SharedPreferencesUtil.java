/*
 * Wraps the SharedPreferences file of the given name, opened in private mode so it belongs to this
 * app alone.
 */
package navigation.easyar.cn.arnavigationapp_android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The named preferences file of the navigation screens.
 */
public class SharedPreferencesUtil {
    private SharedPreferences sharedPreferences;

    private SharedPreferencesUtil(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    /**
     * Each call builds a new wrapper around the file named by name.
     */
    public static SharedPreferencesUtil instance(Context context, String name) {
        return new SharedPreferencesUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
