/*
 * Lets a fragment use the status-bar helper its host activity owns instead of building its own.
 */
package com.garretix.waicproject.view.fragment;

import android.support.v4.app.Fragment;

import com.garretix.waicproject.view.activity.BaseActivity;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Base of the app's fragments: they set the status bar through their activity's ImmersionBar.
 */
public class BaseFragment extends Fragment {

    /** The host BaseActivity's ImmersionBar, or null outside one. */
    public ImmersionBar getImmersionBar() {
        // instanceof is false for a null activity too, so a detached fragment also gets null.
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).immersionBar;
        }
        return null;
    }
}
