/*
 * Returning true consumes the long press, so the view's default long-press handling does not run.
 */
package com.garretix.waicproject.view.weight.web.client;

import android.view.View;

/**
 * Takes the web page's long press, so no text selection or copy menu comes up.
 */
public class OnLongClickLisenerImp implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
