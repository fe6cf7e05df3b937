/*
 * Builds the avatar photo folder path once, when the class loads, from the external storage root.
 */
package com.garretix.waicproject.tools;

import android.os.Environment;

import java.io.File;

public class Configure {
    /** Where camera photos for the avatar are saved (inside the FileProvider's external path). */
    public static final String PHOTO_SAVE_PATH =
            Environment.getExternalStorageDirectory() + File.separator + "WAIC" + File.separator + "photo";
}
