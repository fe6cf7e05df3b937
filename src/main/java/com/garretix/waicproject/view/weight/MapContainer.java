/*
 * Lets a drag on this layout's children move the map while the enclosing ScrollView and
 * SwipeRefreshLayout stand aside. Set both through the setters before touches arrive; either may
 * stay null, and its step is then skipped. Every event that passes through onInterceptTouchEvent
 * sets the state again, and this layout never takes an event for itself.
 */
package com.garretix.waicproject.view.weight;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * Holds the map inside a scrolling, pull-to-refresh page: while a finger is on the map, the page
 * neither scrolls nor refreshes, so the drag moves the map.
 */
public class MapContainer extends RelativeLayout {
    private ScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public MapContainer(Context context) {
        super(context);
    }

    public MapContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Every action except UP and CANCEL counts as a finger on the map. That includes DOWN,
        // MOVE and pointer changes, since getAction keeps the pointer index bits. UP or CANCEL
        // releases both parents.
        boolean onMap = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (scrollView != null) {
            // Passing true keeps the ScrollView from stealing the gesture; false lets it scroll
            // again.
            scrollView.requestDisallowInterceptTouchEvent(onMap);
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(!onMap);
        }
        // Returning false leaves every event with the children, so the map still receives the
        // drag.
        return false;
    }
}
