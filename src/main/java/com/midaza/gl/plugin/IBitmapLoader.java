/*
 * Declares the loader the map uses for label and icon bitmaps. Every load method reports back
 * through a CallBack, and the lifecycle methods follow the host's pause, resume, low-memory and
 * destroy events.
 */
package com.midaza.gl.plugin;

import android.graphics.Bitmap;

import com.midaza.gl.cache.TextOption;

/**
 * Loads the bitmaps of labels and icons: from a URL, a file, a resource, or drawn text.
 */
public interface IBitmapLoader {

    void cancelAll();

    void loadIconText(TextOption option, String url, boolean clip, int width, int height, CallBack callback);

    void loadIconTextFromFile(TextOption option, String filePath, boolean clip, int width, int height, CallBack callback);

    void loadWithPath(String path, CallBack callback);

    void loadWithResource(int resId, CallBack callback);

    void loadWithText(TextOption option, CallBack callback);

    void loadWithUrl(String url, int width, int height, CallBack callback);

    void onDestroy();

    void onLowMemory();

    void onPause();

    void onResume();

    /**
     * A load ends in one of two ways: a bitmap, or the exception that stopped it.
     */
    interface CallBack {
        void onLoadSuccess(Bitmap bitmap);

        void onLoadError(Exception e);
    }
}
