/*
 * Base activity that lazily creates and shows a loading dialog and a no-signal dialog, and runs a
 * runtime permission check over a fixed list. requestPermission gathers the entries not yet
 * granted. If none remain, it sets haveAllPermission and calls the onHaveAllPermissions hook.
 * Otherwise it asks the system for those entries with request code 9110. alert shows a prompt that
 * cannot be cancelled: its cancel button finishes the activity and its confirm button runs the
 * request again.
 */
package navigation.easyar.cn.arnavigationapp_android.common.ui.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import cn.garretix.navi.PositionHolder;

import com.garretix.waicproject.R;

import java.util.ArrayList;
import java.util.List;

import navigation.easyar.cn.arnavigationapp_android.common.ui.dialog.LoadingDialog;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog.NoSignalTipsDialog;

public class BaseActivity extends AppCompatActivity{

    private LoadingDialog loadingDialog;

    private NoSignalTipsDialog noSignalTipsDialog;

    protected PositionHolder positionHolder = PositionHolder.getInstance();

    //检查权限
    protected boolean haveAllPermission = false;
    protected List<String> permissionList = new ArrayList<>();
    /**
     * Request code passed to ActivityCompat.requestPermissions; the system returns it with the
     * results so they can be matched to this request.
     */
    protected int requestPermissionCode = 9110;

    /**
     * requestPermission narrows this array to the entries still missing, so later calls recheck
     * only those.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
    };

    protected void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
        loadingDialog.tip(msg);
    }
    protected void hideLoadingDialog(boolean isDestroy) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Passing true drops the instance, so the next showLoadingDialog builds a fresh dialog
        // instead of keeping one tied to this activity.
        if (isDestroy) {
            loadingDialog = null;
        }
    }

    protected void showNoSignalTipsDialog() {
        if (noSignalTipsDialog == null) {
            noSignalTipsDialog = new NoSignalTipsDialog(this);
        }
        noSignalTipsDialog.show();
    }

    protected void hideNoSignalTipsDialog() {
        if (noSignalTipsDialog != null && noSignalTipsDialog.isShowing()) {
            noSignalTipsDialog.dismiss();
        }
        // Unlike hideLoadingDialog, the reference is dropped on every call, so each
        // showNoSignalTipsDialog creates a new dialog.
        noSignalTipsDialog = null;
    }


    protected void alert() {
        BaseActivity activity = this;

        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.pleasegivepermission))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancle),
                        (dialogInterface, which) -> {
                            activity.finish();
                        })
                .setPositiveButton(getString(R.string.sure),
                        (dialogInterface, which) -> {
                            // The confirm button requests again only while some permission is
                            // still missing.
                            if (!activity.haveAllPermission) {
                                activity.requestPermission();
                                dialogInterface.dismiss();
                            }
                        })
                .show();
    }


    protected void requestPermission() {
        // Removing the list from itself empties it before it is rebuilt from the current grant
        // state.
        permissionList.removeAll(permissionList);
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(perm);
            }
        }

        if (permissionList.size() == 0) {
            haveAllPermission = true;
            onHaveAllPermissions();
        } else {
            haveAllPermission = false;
            // Overwriting the array shrinks it for later calls; if only CAMERA and RECORD_AUDIO
            // were denied, the next call checks just those two.
            permissions = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(this, permissions, requestPermissionCode);
        }
    }

    /**
     * Called synchronously from requestPermission when nothing is missing; it is empty here so
     * subclasses can override it.
     */
    public void onHaveAllPermissions() {

    }


}
