/*
 * A non-instantiable entry point that builds a StyleManager for the given path and returns it as a
 * Style.
 */
package com.midaza.gl.style;

import android.content.Context;

/**
 * Loads a style file (an asset, else a file on external storage) into a Style.
 */
public final class StyleLoader {

    private StyleLoader() {
    }

    public static Style load(Context context, String path) {
        return new StyleManager(context, path);
    }
}
