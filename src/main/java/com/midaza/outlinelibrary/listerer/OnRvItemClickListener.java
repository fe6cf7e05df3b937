/*
 * List item callbacks: a click with its view and position, and a navigate request by position
 * alone.
 */
package com.midaza.outlinelibrary.listerer;

import android.view.View;

public interface OnRvItemClickListener {
    void onItemClick(View view, int position);

    void onGoNav(int position);
}
