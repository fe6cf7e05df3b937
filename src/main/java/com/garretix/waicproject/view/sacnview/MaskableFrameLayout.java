/*
 * Behaves exactly as a FrameLayout, whose default child clipping keeps the scan line inside it.
 * Only the inflation constructor is declared, so it is built from a layout.
 */
package com.garretix.waicproject.view.sacnview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of the AR scan view that bounds the moving scan line; its children are clipped to it.
 */
public class MaskableFrameLayout extends FrameLayout {

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
