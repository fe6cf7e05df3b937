/*
 * A package-private GLSurfaceView that asks for an OpenGL ES 2 context and posts work to the main
 * looper.
 */
package com.midaza.gl.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

/**
 * OpenGL ES 2 surface of the map. The renderer runs on its GL thread; queueEvent hands work to
 * that thread and runOnMainThread hands results back.
 */
class MapSurfaceView extends GLSurfaceView {

    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
     * runOnMainThread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    MapSurfaceView(Context context) {
        super(context);
        // Must come before setRenderer, which GLSurfaceView requires for the version to take
        // effect.
        setEGLContextClientVersion(2);
    }

    void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
