/*
 * Reads and writes whole text files in an indoormap folder under the external storage root, with
 * each file name taken relative to that folder. writeToFile creates the folder when it is missing
 * and writes the given text. readTextFile returns a file's content as one string. Neither method
 * throws: a failed write is only logged, and a failed read is logged and returns null.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.local.storage;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    public static final String TAG = "a";

    /**
     * Computed once when the class loads and ending in a slash, so file names are appended to it
     * directly.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/indoormap/";

    public static void writeToFile(String name, String s) {
        try {
            File dir = new File(rootDir);

            if (!dir.exists()){
                dir.mkdirs();
            }

            File file = new File(rootDir + name);

            if (!file.exists()) {
                dir.mkdir();
            }

            // FileWriter is opened without the append flag, so each call replaces the whole
            // previous content of the file.
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(s);
            fileWriter.flush();
            fileWriter.close();
            Log.i(TAG, "writeToFile: 生成了" + name);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "doInBackground: 出错了!!!" + e.toString());
        }
    }

    public static boolean fileExists(String fileName) {
        File file = new File(rootDir + fileName);
        boolean exists = file.exists();
        return exists;
    }

    public static String readTextFile(String inputFileName) {
        if (inputFileName == null) {
            return null;
        }
        try {
            String Result = "";
            StringBuilder sb = new StringBuilder(Result);
            // When external storage is not mounted nothing is read and an empty string comes back,
            // not null. A missing file instead throws into the catch and yields null.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File SDFile = new File(rootDir + inputFileName);
                FileInputStream fin = new FileInputStream(SDFile);
                byte[] buffer = new byte[1024];
                int readLength = -1;
                while ((readLength = fin.read(buffer)) > 0) {
                    sb.append(new String(buffer, 0, readLength));
                }
                fin.close();
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "loadTextFileFromSD: ", e);
            return null;
        }
    }

}
