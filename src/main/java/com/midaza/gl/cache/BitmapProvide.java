/*
 * A one-method supplier, so whoever implements it decides how the icon bitmap is made.
 */
package com.midaza.gl.cache;

import android.graphics.Bitmap;

/**
 * Supplies the icon drawn beside a text label.
 */
public interface BitmapProvide {
    Bitmap provideBitmap();
}
