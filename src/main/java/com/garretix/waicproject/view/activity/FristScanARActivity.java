/*
 * A full-screen AR scanning screen that runs two flows in parallel once it is created. First, it
 * requests storage and camera permissions, and if they are granted it loads an AR package from the
 * app assets into a player view while a scan animation plays. Second, three seconds after creation
 * it picks a random score and sends it to the server. On success it shows a lottery dialog, and
 * dismissing that dialog finishes the screen with the XUNBAO_BACK_FRIST_SCAN result. The back key
 * is swallowed, so the screen closes only through that request flow. The player wrapper's resume,
 * pause and dispose calls follow the activity lifecycle.
 */
package com.garretix.waicproject.view.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.garretix.PlayerView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.occlient.LoaderEZPLisener;
import com.garretix.waicproject.occlient.OCUtil;
import com.garretix.waicproject.permission.PermissionDenied;
import com.garretix.waicproject.permission.PermissionHelper;
import com.garretix.waicproject.permission.PermissionPermanentDenied;
import com.garretix.waicproject.permission.PermissionSucceed;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.ThreadPoolManager;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.liseners.OnDialogDismissLisener;
import com.garretix.waicproject.view.sacnview.ARScanViewLayout;
import com.garretix.waicproject.view.weight.SamplePlayerViewWrapper;
import com.gyf.barlibrary.ImmersionBar;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.io.IOException;

public class FristScanARActivity extends BaseActivity {

    /**
     * Wrapper around the AR player view; it is added to scan_layout in onCreate and receives every
     * lifecycle callback below.
     */
    private SamplePlayerViewWrapper mPlayerView;
    /**
     * Set once inside the delayed task, so the score sent in the URL and the score shown in the
     * lottery dialog are always the same value.
     */
    private int score;
    private ARScanViewLayout mARScan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frist_scan_ar);
        mARScan = findViewById(R.id.ar_scan);
        ViewGroup viewGroup = findViewById(R.id.scan_layout);
        mPlayerView = new SamplePlayerViewWrapper(this);
        viewGroup.addView(mPlayerView.getPlayerView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The main-thread task runs 3000 ms after onCreate, regardless of whether permissions were
        // granted or the AR package has loaded.
        ThreadPoolManager.HANDLER_MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                score = Tools.randomScore();
                // The score is sent as a path segment, followed by the token and mobile part from
                // NetAPI.
                String url = "https://api.example/api.php/activity/treasure/collect/" + score + "/" + NetAPI.getTokenAndMobile(FristScanARActivity.this);
                requestMessage(url);
            }
        }, 3000);
        // Permission results reach onPermissionSuccess, which is the only place the AR load
        // starts.
        requestPermission();
    }

    private void requestMessage(String url) {
        showLoading();
        GetRequest<String> getRequest = OkGo.<String>get(url).tag(url);
        urlTags.add(url);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CodeAndMessageBean codeMessage = Tools.getJsonCodeAndMessage(response.body());
                Log.d("appdev", "code=" + codeMessage.getCode());
                // Only code 200 leads to the lottery dialog, and only dismissing that dialog sets
                // the result and closes the screen.
                if (codeMessage.getCode() == 200) {
                    hindLoading();
                    showLottery(score + "", new OnDialogDismissLisener() {
                        @Override
                        public void onDismiss() {
                            Intent intent = new Intent();
                            setResult(ARXunBaoActivity.XUNBAO_BACK_FRIST_SCAN, intent);
                            finish();
                        }
                    });
                } else {
                    // Code 40002 clears the stored user info but leaves the screen open, while
                    // every other non-200 code finishes it; in both cases the server message is
                    // then shown.
                    if (codeMessage.getCode() == 40002) {
                        SPUtile.getInstence(FristScanARActivity.this).clearUserInfo(FristScanARActivity.this);
                    } else {
                        finish();
                    }
                    netError(codeMessage.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response == null || TextUtils.isEmpty(response.body())) {
                    netError("请求异常");
                } else {
                    String responseString = response.body().toString();
                    netError(responseString);
                }
                // Any transport-level failure closes the screen after showing the error.
                finish();
            }
        });
    }

    /**
     * The same code is passed to the request and to all three annotated handlers below; changing
     * one without the others would stop results reaching them.
     */
    private final int PERMISSION_CODE = 1; // 摄像和读写权限

    private void requestPermission() {
        PermissionHelper.with(this)
                .requestCode(PERMISSION_CODE)
                .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on to PermissionHelper, so the handlers annotated with a matching
        // requestCode can be reached.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * A denial only shows a toast, so the AR package is never loaded, though the delayed score
     * request still runs.
     */
    @PermissionDenied(requestCode = PERMISSION_CODE)
    private void onPermissionDenied() {
        Toast.makeText(this, "您拒绝了开启权限,可去设置界面打开", Toast.LENGTH_SHORT).show();
    }

    @PermissionPermanentDenied(requestCode = PERMISSION_CODE)
    private void onPermissionPermanentDenied() {
        Toast.makeText(this, "您选择了永久拒绝,可在设置界面重新打开", Toast.LENGTH_SHORT).show();
    }


    @PermissionSucceed(requestCode = PERMISSION_CODE)
    private void onPermissionSuccess() {
        // Opening the asset can throw IOException, and in that case the error is only printed and
        // no scan animation starts.
        try {
            startAR();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startAR() throws IOException {
        // The EZP_NAME asset stream is handed to OCUtil, and the path string from onSucess is what
        // the player loads; when fail is called nothing happens.
        OCUtil.getInstent().loaderEZP(OCUtil.getInstent().EZP_NAME, getAssets().open(OCUtil.getInstent().EZP_NAME), new LoaderEZPLisener() {
            @Override
            public void onSucess(String s) {
                loadAr(s);
            }

            @Override
            public void fail() {

            }
        });
    }

    public void loadAr(String path) {
        // The scan animation starts before the package load begins, and the empty onFinish
        // callback means nothing stops it.
        mARScan.startAnim();
        mPlayerView.loadPackage(path, new PlayerView.OnLoadPackageFinish() {
            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (immersionBar != null) {
            // The screen goes full screen only when BaseActivity has set up immersionBar.
            ImmersionBar.with(this).fullScreen(true).init();
        }
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayerView != null) {
            mPlayerView.dispose();
        }
        // This clears the running flag kept statically on SamplePlayerViewWrapper, after the
        // player itself has been disposed.
        SamplePlayerViewWrapper.setRunning(false);
    }

    /**
     * The empty body ignores the back key, so the user cannot leave before the score request
     * finishes.
     */
    @Override
    public void onBackPressed() {

    }
}
