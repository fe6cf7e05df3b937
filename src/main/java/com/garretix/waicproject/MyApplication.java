/*
 * Sets a static reference to itself and initialises OkGo when the process starts.
 */
package com.garretix.waicproject;

import android.app.Application;

import com.lzy.okgo.OkGo;

/**
 * The app's Application: starts the HTTP client every screen uses and keeps itself reachable for
 * code that has no Context of its own.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate has run, so getInstance returns null before then.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // OkGo is set up with the Application context once per process.
        OkGo.getInstance().init(this);
    }
}
