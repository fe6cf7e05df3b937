/*
 * Sets up a title bar with a back icon and a title, and a version line built from a format string
 * and the app's version code; tapping the back icon closes the screen.
 */
package com.garretix.waicproject.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // immersionBar may be null, so dark status-bar text is set only when it exists.
        if (immersionBar != null) {
            immersionBar.statusBarDarkFont(true).init();
        }
        CustomTitleBarLayout titleBarLayout = findViewById(R.id.title);
        titleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        titleBarLayout.getIvLeftIcon().setOnClickListener(this);
        titleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getTvTitle().setText(getString(R.string.about));
        TextView version = findViewById(R.id.tv_version);
        // The version code fills the about_version format string.
        version.setText(getString(R.string.about_version, Tools.getVersionCode(this)));
    }

    @Override
    public void onClick(View v) {
        // Only the back icon has this listener, so the id check is all that is needed.
        if (v.getId() == R.id.m_iv_left_icon) {
            finish();
        }
    }
}
