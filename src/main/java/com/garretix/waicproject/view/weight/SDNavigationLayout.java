/*
 * Shows a time and an address with a button that opens a bottom-aligned dialog for choosing a
 * navigation app. Callers fill the text through setTime and setAddress and store coordinates
 * through setNaviButton, which also reveals the button. A click runs showCheckNaviDialog, which
 * hides the rows of map apps that are not installed. It then wires each row to dismiss the dialog
 * and, for the app rows, pass the stored latitude and longitude to Tools. The dialog field is the
 * state shared between the builder and the row handlers.
 */
package com.garretix.waicproject.view.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.dialog.CommonDialog;

public class SDNavigationLayout extends RelativeLayout implements View.OnClickListener {

    private TextView mTvTime;
    private TextView mTvAddress;
    private ImageView mIvButton;
    private Context context;

    //调起高德导航，经度
    private double lontitude;
    //调起高德导航，纬度
    private double latitude;

    /**
     * Holds the open chooser dialog, or null when none is showing; every close path dismisses it
     * and then resets it to null.
     */
    private CommonDialog checkNaviDialog;


    public SDNavigationLayout(Context context) {
        this(context, null);
    }

    public SDNavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDNavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.sd_navigation_layout, this);
        mTvTime = findViewById(R.id.time);
        mTvAddress = findViewById(R.id.address);
        mIvButton = findViewById(R.id.button);
        // The layout listens to its own button, so onClick only has to route the button id to the
        // dialog.
        mIvButton.setOnClickListener(this);
    }

      @Override
      public void onClick(View v) {
          switch (v.getId()) {
              case R.id.button:
                    showCheckNaviDialog();
                  break;
          }
          }

    /**
     * 唤起导航选择弹窗
     */
    private void showCheckNaviDialog() {
        try {
            // Dismissing any earlier dialog first keeps at most one chooser open when the button
            // is tapped again.
            if (checkNaviDialog != null) {
                checkNaviDialog.dismiss();
                checkNaviDialog = null;
            }
            // The dialog is not cancelable, so only the ll_cancel row or one of the app rows
            // closes it.
            checkNaviDialog = new CommonDialog.Builder(context)
                    .setContentView(R.layout.sd_check_navigation_dialog_layout)
                    .setCancelable(false)
                    .fullWidth()
                    .alignBottom(true)
                    .show();
            // Each app is checked by package name after show(), and a missing app's row is removed
            // from the dialog already on screen.
            if (!Tools.isAppInstalled(context, "com.baidu.BaiduMap")) {
                checkNaviDialog.getView(R.id.ll_baidu).setVisibility(GONE);
            }
            if (!Tools.isAppInstalled(context, "com.autonavi.minimap")) {
                checkNaviDialog.getView(R.id.ll_gaode).setVisibility(GONE);
            }
            checkNaviDialog.getView(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNaviDialog != null) {
                        checkNaviDialog.dismiss();
                        checkNaviDialog = null;
                    }
                }
            });

            checkNaviDialog.getView(R.id.ll_gaode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNaviDialog != null) {
                        checkNaviDialog.dismiss();
                        checkNaviDialog = null;
                    }
                    // Zero in either coordinate counts as unset, and setNaviButton never stores
                    // such a pair; with no stored coordinates the dialog closes without launching
                    // anything.
                    if (lontitude != 0 && latitude != 0) {
                        // Latitude goes first, and "" + latitude turns a double such as 31.23 into
                        // the string "31.23".
                        Tools.goToGaoDeMap(context, "" + latitude, "" + lontitude);
                    }
                }
            });

            checkNaviDialog.getView(R.id.ll_baidu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNaviDialog != null) {
                        checkNaviDialog.dismiss();
                        checkNaviDialog = null;
                    }
                    if (lontitude != 0 && latitude != 0) {
                        Tools.goToBaiDuMap(context, "" + latitude, "" + lontitude);
                    }
                }
            });

        } catch (Exception e) {
            // Any exception while building or wiring the dialog is printed and swallowed, so the
            // click does not propagate it.
            e.printStackTrace();
        }
    }

    public void setTime(String time) {
        this.mTvTime.setText(time);
    }

    public void setAddress(String str) {
        this.mTvAddress.setText(str);
    }

    public void setNaviButton(double lontitude, double latitude) {
        // A pair with either value 0 is ignored: setNaviButton(121.47, 0) keeps the old
        // coordinates and leaves the button's visibility unchanged.
        if (lontitude != 0 && latitude != 0) {
            this.lontitude = lontitude;
            this.latitude = latitude;
            mIvButton.setVisibility(VISIBLE);
        }
    }
}
