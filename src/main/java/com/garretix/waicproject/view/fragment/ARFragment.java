package com.garretix.waicproject.view.fragment;

/**
 * The main screen's AR tab page. The AR tab opens the AR scan screen instead, so nothing shows
 * this page yet.
 */
public class ARFragment extends BaseFragment {
}
