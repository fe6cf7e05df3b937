/*
 * A factory hook that builds an IBitmapLoader bound to a given Context.
 */
package com.midaza.gl.plugin;

import android.content.Context;

public interface IBitmapLoaderProvider {
    IBitmapLoader createBitmapLoader(Context context);
}
