/*
 * Extends the AR file system with clearCache, which passes the user path for an empty name to
 * OCUtil's deleteQuietly.
 */
package com.garretix.waicproject.occlient;

/**
 * The file system the app's player resolves package paths in: the AR navigation's
 * UserFileSystem (the same class under the app's name) that can also empty its user directory.
 */
public class UserFileSystem extends navigation.easyar.cn.arnavigationapp_android.common.util.ar.UserFileSystem {

    public void clearCache() {
        OCUtil.getInstent().deleteQuietly(getFileUserPath(""));
    }
}
