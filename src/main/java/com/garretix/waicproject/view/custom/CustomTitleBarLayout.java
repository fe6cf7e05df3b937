/*
 * Inflates the title bar layout into itself and exposes its centre icon, title, left icon and
 * right-hand text through getters, so the hosting screen sets their content and click handling.
 */
package com.garretix.waicproject.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;

/**
 * 标题布局
 */
public class CustomTitleBarLayout extends RelativeLayout {

    private ImageView mIvIconCenter;
    private TextView mTvTitle;
    private ImageView mIvLeftIcon;
    private TextView mTvRight;

    public CustomTitleBarLayout(Context context) {
        this(context, null);
    }

    public CustomTitleBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.title_bar_layout, this);
        // Child views are looked up once here; a getter returns null if the layout lacks that id.
        mIvIconCenter = findViewById(R.id.m_iv_icon_center);
        mTvTitle = findViewById(R.id.m_tv_title);
        mIvLeftIcon = findViewById(R.id.m_iv_left_icon);
        mTvRight = findViewById(R.id.m_tv_right);
    }


    public ImageView getIconCenter() {
        return mIvIconCenter;
    }

    public TextView getTvTitle() {
        return mTvTitle;
    }

    public ImageView getIvLeftIcon() {
        return mIvLeftIcon;
    }

    public TextView getTvRight() {
        return mTvRight;
    }
}
