/*
 * Remembers the last accepted tap per view in a weak map, so views that are gone drop out.
 */
package com.garretix.waicproject.tools;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Debounces taps: a tap on a view within the interval after its last accepted tap is invalid.
 */
public class AntiShakeUtils {
    private static final Map<View, Long> LAST_CLICK = new WeakHashMap<>();

    public static synchronized boolean isInvalidClick(View target, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICK.get(target);
        // Example: with interval 500 and last 1000, a tap at 1300 is rejected and 1000 is kept; a
        // tap at 1500 is accepted and stored.
        if (last != null && now - last < interval) {
            return true;
        }
        LAST_CLICK.put(target, now);
        return false;
    }
}
