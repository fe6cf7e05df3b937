/*
 * Static helpers that convert density-independent sizes to pixels and decode base64 image data.
 */
package com.midaza.gl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Multiplies by the display density and rounds: 10 dp at density 2.75 is 27.5, which becomes
     * 28 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Adds 0.5 and then truncates, which matches rounding for positive results: 10 dp at density
     * 1.5 gives 15 px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Decodes base64 image bytes (PNG, JPEG); null when they are not an image.
     */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap decodeBitmap(String base64) {
        return base64ToBitmap(base64);
    }
}
