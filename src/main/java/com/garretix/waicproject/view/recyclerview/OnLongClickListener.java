package com.garretix.waicproject.view.recyclerview;

/**
 * Recycler view Item LongClick接口
 */
public interface OnLongClickListener {
    /**
     * Follows the Android long-click convention: returning true marks the event consumed.
     */
    boolean onLongClick(int layoutPosition);
}
