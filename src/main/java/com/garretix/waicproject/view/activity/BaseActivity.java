/*
 * Base for the app's activities: onCreate sets up the immersive status bar and registers the
 * activity with ActivityPageManager and EventBus, and onDestroy releases these and dismisses
 * dialogs it owns. Subclasses call showLoading before a request and hindLoading or netError when
 * it ends; all three work on the single loadingDialog field. The other dialogs follow one pattern:
 * any earlier instance is dismissed, a new CommonDialog is built from a layout, and its buttons
 * dismiss it and clear the field. Dialog code sits in try/catch, so a failure only prints a stack
 * trace.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.waicproject.R;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.tools.ActivityPageManager;
import com.garretix.waicproject.tools.ThreadPoolManager;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.garretix.waicproject.view.liseners.OnDialogDismissLisener;
import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * Public so subclasses can adjust the bar after super.onCreate, as they do with
     * statusBarDarkFont.
     */
    public ImmersionBar immersionBar;
    private CommonDialog loadingDialog;
    private CommonDialog lotteryDialog;
    private CommonDialog openGpsDialog;
    private CommonDialog tipsUserLoginDialog;
    /**
     * Subclasses tag each request with its URL and add that URL here.
     */
    public List<String> urlTags = new ArrayList<>();//存储所有请求网络的urls

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immersionBar = ImmersionBar.with(this);
        immersionBar.init();
        ActivityPageManager.getInstance().addActivity(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (lotteryDialog != null) {
            lotteryDialog.dismiss();
            lotteryDialog = null;
        }

        if (tipsUserLoginDialog != null) {
            tipsUserLoginDialog.dismiss();
            tipsUserLoginDialog = null;
        }
        super.onDestroy();
        if (immersionBar != null) {
            immersionBar.destroy();
            immersionBar = null;
        }
        ActivityPageManager.getInstance().removeActivity(this);
        // Balances the register in onCreate; without it the bus would keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    public void showLoading() {
        try {
            // Skips a destroyed activity, where a dialog cannot be shown.
            if (!isDestroyed()) {
                // Only one loading dialog exists at a time; a second call replaces the first
                // instead of stacking another.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                loadingDialog = new CommonDialog.Builder(this)
                        .setContentView(R.layout.loading_dialog_layout)
                        .setCancelable(false).fullWidth().show();
                ImageView loading = loadingDialog.getView(R.id.loading);
                AnimationDrawable animationDrawable = (AnimationDrawable) loading.getDrawable();
                if (animationDrawable != null) {
                    // Stopping a running animation before start makes it play again from its first
                    // frame.
                    if (animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    animationDrawable.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hindLoading() {
        try {
            // Dismissal runs 800 ms later on the main handler; the checks happen when the runnable
            // fires, so it acts on whichever loading dialog is current then and skips if the
            // activity was destroyed meanwhile.
            ThreadPoolManager.HANDLER_MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && !isDestroyed()) {
                        ImageView loading = loadingDialog.getView(R.id.loading);
                        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getDrawable();
                        if (animationDrawable != null) {
                            if (animationDrawable.isRunning()) {
                                animationDrawable.stop();
                            }
                        }
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            }, 800);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callers pass either the server message or a fallback string, shown as a short toast after
     * the loading dialog is hidden.
     */
    public void netError(String error) {
        hindLoading();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a full-screen, non-cancelable dialog with score inserted into its message; lisener, if
     * given, is called only after the close icon dismisses it.
     */
    public void showLottery(String score, OnDialogDismissLisener lisener) {
        try {
            if (lotteryDialog != null) {
                lotteryDialog.dismiss();
                lotteryDialog = null;
            }
            lotteryDialog = new CommonDialog.Builder(this)
                    .setContentView(R.layout.lottery_dialog_layout)
                    .setCancelable(false).fullWidth().fullScreen().show();
            View close = lotteryDialog.getView(R.id.iv_close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lotteryDialog != null) {
                        lotteryDialog.dismiss();
                        lotteryDialog = null;
                    }
                    if (lisener != null) {
                        lisener.onDismiss();
                    }
                }
            });
            TextView scoreTextView = lotteryDialog.getView(R.id.score);
            scoreTextView.setText("恭喜获得" + score + "积分");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to log in: one icon just closes the dialog, the other closes it and starts
     * LoginActivity.
     */
    public void showTipsUserLogin() {
        try {
            if (tipsUserLoginDialog != null) {
                tipsUserLoginDialog.dismiss();
                tipsUserLoginDialog = null;
            }
            tipsUserLoginDialog = new CommonDialog.Builder(this)
                    .setContentView(R.layout.tips_userlogin_dialog_layout)
                    .setCancelable(false).fullWidth().fullScreen().show();
            View noLogin = tipsUserLoginDialog.getView(R.id.iv_no_login);
            noLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipsUserLoginDialog != null) {
                        tipsUserLoginDialog.dismiss();
                        tipsUserLoginDialog = null;
                    }
                }
            });
            View sureLongin = tipsUserLoginDialog.getView(R.id.iv_sure_login);
            sureLongin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tipsUserLoginDialog != null) {
                        tipsUserLoginDialog.dismiss();
                        tipsUserLoginDialog = null;
                    }
                    Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other dialogs this one is cancelable; its ok button closes it and opens the
     * system location settings screen.
     */
    public void showOpenGpsDialog() {
        try {
            if (openGpsDialog != null) {
                openGpsDialog.dismiss();
                openGpsDialog = null;
            }
            openGpsDialog = new CommonDialog.Builder(this)
                    .setContentView(R.layout.open_permission_layout)
                    .setCancelable(true).fullWidth().show();
            TextView textView = openGpsDialog.getView(R.id.tv_tips);
            String tips = "定位权限未打开，请在系统设置中开启。";
            textView.setText(tips);
            openGpsDialog.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openGpsDialog != null) {
                        openGpsDialog.dismiss();
                        openGpsDialog = null;
                    }
                }
            });
            openGpsDialog.getView(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (openGpsDialog != null) {
                        openGpsDialog.dismiss();
                        openGpsDialog = null;
                    }

                    Intent intent
                            = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
    }

}
