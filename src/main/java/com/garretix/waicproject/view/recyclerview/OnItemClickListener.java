/*
 * Callback for a RecyclerView item tap, given that item's layout position.
 */
package com.garretix.waicproject.view.recyclerview;

/**
 * Recycler view的item Click接口
 */
public interface OnItemClickListener {
    void onItemClick(int layoutPosition);
}
