/*
 * Inflates a bar of three radio buttons and forwards each tap to a NavigationBarLisener, one
 * method per button. Taps are debounced with a 1000 ms window before they reach the listener. The
 * listener is optional and can be set at any time after construction.
 */
package com.garretix.waicproject.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.AntiShakeUtils;
import com.garretix.waicproject.view.liseners.NavigationBarLisener;

/**
 * 导航栏布局
 */

public class NavigationBarLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * May stay null; taps then pass the debounce check and are ignored.
     */
    private NavigationBarLisener lisener;

    public NavigationBarLayout(Context context) {
        this(context, null);
    }

    public NavigationBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.navigation_bar_layout, this);
        findViewById(R.id.rb_home_page).setOnClickListener(this);
        RadioButton rbAr = findViewById(R.id.rb_ar);
        rbAr.setOnClickListener(this);
        // Explicitly enabled, overriding whatever enabled state the layout gives this button.
        rbAr.setEnabled(true);
        findViewById(R.id.rb_me).setOnClickListener(this);
    }

    public void setNavigationBarLisener(NavigationBarLisener lisener) {
        this.lisener = lisener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rb_home_page:
                // Each button's debounce check runs before the listener is reached, so a repeat
                // tap within 1000 ms never reaches it.
                if (AntiShakeUtils.isInvalidClick(v, 1000)) return;
                if (lisener != null) {
                    lisener.onClickHomePage();
                }
                break;
            case R.id.rb_ar:
                if (AntiShakeUtils.isInvalidClick(v, 1000)) return;
                if (lisener != null) {
                    lisener.onClickAR();
                }
                break;
            case R.id.rb_me:
                if (AntiShakeUtils.isInvalidClick(v, 1000)) return;
                if (lisener != null) {
                    lisener.onClickMe();
                }
                break;
        }
    }
}
