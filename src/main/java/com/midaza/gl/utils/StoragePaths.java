/*
 * Holds the external-storage folder, ending in "/", from which map data paths are built.
 */
package com.midaza.gl.utils;

import android.os.Environment;

public class StoragePaths {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AndroidMapData/";
}
