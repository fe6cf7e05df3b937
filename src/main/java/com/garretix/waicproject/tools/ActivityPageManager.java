/*
 * Keeps one process-wide list of live Activities; every method holds the instance lock, so calls
 * from several threads don't interleave.
 */
package com.garretix.waicproject.tools;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the app's open screens (each BaseActivity adds itself on create and removes itself on
 * destroy) so that logging out can close them all.
 */
public class ActivityPageManager {
    private static final ActivityPageManager INSTANCE = new ActivityPageManager();
    /**
     * Holds strong references: an Activity stays listed until removeActivity or removeAll.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityPageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every tracked screen. */
    public synchronized void removeAll() {
        // Walks a copy, so a removeActivity during the loop cannot disturb it; clear then drops
        // every entry.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /** How many tracked screens are open besides the given one. */
    public synchronized int getActivitySize(Context context) {
        int size = 0;
        for (Activity activity : activities) {
            // Compares by identity. Example: with A, B and C tracked and C finishing, asking for A
            // gives 1.
            if (activity != context && !activity.isFinishing()) {
                size++;
            }
        }
        return size;
    }
}
