/*
 * FragmentActivity base that opens the shared-preferences helper named by a string resource in
 * onCreate and manages one reusable downloading dialog. The sensor fields and the three-element
 * orientation array are declared for subclasses and are not assigned here.
 */
package navigation.easyar.cn.arnavigationapp_android.common.ui.activity;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.garretix.waicproject.R;

import navigation.easyar.cn.arnavigationapp_android.common.ui.dialog.DownloadingDialog;
import navigation.easyar.cn.arnavigationapp_android.common.util.SharedPreferencesUtil;

public class NaviBaseActivity extends FragmentActivity {
    private DownloadingDialog downloadingDialog;
    protected SensorManager sensorManager;
    protected Sensor orientationSensor;
    protected float[] orientationAngels = new float[3];
    protected SharedPreferencesUtil sharedPreferencesUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sharedPreferencesUtil is null until this runs, so subclasses must call super.onCreate
        // before using it.
        sharedPreferencesUtil = SharedPreferencesUtil.instance(this, getString(R.string.sharedpreferences));

    }

    protected void showDownloadDialog(){
        if (downloadingDialog == null){
            downloadingDialog = new DownloadingDialog(this);
        }
        // Returning early keeps a second call from showing a dialog that is already visible.
        if (downloadingDialog.isShowing()){
            return;
        }
        downloadingDialog.show();
    }

    protected void hideDownloadDialog(boolean isDestroy){
        if (downloadingDialog != null && downloadingDialog.isShowing()){
            downloadingDialog.dismiss();
        }
        // With isDestroy false the dialog is kept and reused by the next showDownloadDialog.
        if (isDestroy) downloadingDialog  = null;
    }

}
