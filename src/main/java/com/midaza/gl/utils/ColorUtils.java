/*
 * Static helpers that split a packed ARGB color int into channel fractions from 0 to 1, and that
 * parse color strings with a fallback.
 */
package com.midaza.gl.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import java.util.Random;

public final class ColorUtils
{
    private static Random random = new Random();

    public static float getRedFraction(@ColorInt int color)
    {
        // Each channel runs from 0 to 255, so a red of 128 gives 128/255 ≈ 0.502; the other
        // fraction methods work the same way.
        return Color.red(color) / 255f;
    }

    public static int parseColorOrDefault(String str, int defaultColor)
    {
        int color = defaultColor;
        try
        {
            // Any exception from parseColor, such as for a null string or an unknown name, is
            // swallowed and defaultColor is returned.
            color = Color.parseColor(str);
        }
        catch (Exception e)
        {
        }
        return color;
    }

    public static float getGreenFraction(@ColorInt int color)
    {
        return Color.green(color) / 255f;
    }

    public static float getBlueFraction(@ColorInt int color)
    {
        return Color.blue(color) / 255f;
    }

    public static float getAlphaFraction(@ColorInt int color)
    {
        return Color.alpha(color) / 255f;
    }
}
