/*
 * Every scroll uses the stored duration, 2000 ms unless setScrollerDuration changes it, so a pager
 * with this scroller pages at a fixed speed.
 */
package com.garretix.waicproject.view.custom.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * The banner pager's scroller: every page change takes the set duration.
 */
public class BannerScroller extends Scroller {
    private int duration = 2000;

    public BannerScroller(Context context) {
        super(context);
    }

    public void setScrollerDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The caller's duration is dropped in favour of the stored one.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
