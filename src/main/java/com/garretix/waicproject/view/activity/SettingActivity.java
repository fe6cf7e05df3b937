/*
 * Settings screen: its title bar back icon closes it, and its rows open the receiving-address and
 * about screens or log the user out. The logout row appears only when a stored user exists.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;

/**
 * 设置界面
 */

public class SettingActivity  extends BaseActivity implements View.OnClickListener {
    private TextView mtvExitAR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Unlike MyCardsActivity, this screen checks immersionBar for null before setting dark
        // status-bar text.
        if(immersionBar!=null){
            immersionBar.statusBarDarkFont(true).init();
        }
        CustomTitleBarLayout titleBarLayout = (CustomTitleBarLayout) findViewById(R.id.title);
        ImageView iconLeft = titleBarLayout.getIvLeftIcon();
        iconLeft.setVisibility(View.VISIBLE);
        iconLeft.setOnClickListener(this);
        TextView tvTitle = titleBarLayout.getTvTitle();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.setting));
        mtvExitAR = (TextView) findViewById(R.id.exit_user);
        mtvExitAR.setOnClickListener(this);
        findViewById(R.id.rl_receiving_address).setOnClickListener(this);
        findViewById(R.id.rl_about).setOnClickListener(this);

        //检测是否已登录
        if (SPUtile.getInstence(this).getUsreInfoBean() == null) {
            mtvExitAR.setVisibility(View.GONE);
        } else {
            mtvExitAR.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_iv_left_icon) {
            finish();

        } else if (id == R.id.exit_user) {
            // Only clears the stored user info; the screen stays open, and the logout row is not
            // hidden here.
            SPUtile.getInstence(this).clearUserInfo(this);
        } else if (id == R.id.rl_receiving_address) {
            startActivity(new Intent(this, AddReceiveAddressActivity.class));

        } else if (id == R.id.rl_about) {
            startActivity(new Intent(this, AboutActivity.class));

        }
    }


}
