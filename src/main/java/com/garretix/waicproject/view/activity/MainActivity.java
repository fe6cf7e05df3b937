/*
 * Hosts the main screen: a bottom navigation bar swaps the home and me fragments inside one
 * container, while the AR entry opens a separate activity. On creation it restores the logged-in
 * user from stored JSON and registers with the MyObservable singleton. That registration routes
 * red-envelope and coupon notifications through update() to network calls, and onDestroy removes
 * it. Login events re-read the stored user after a short delay and refresh MeFragment.
 * selectShordUpdate, showUpdateDialog and startUpdate form a chain: fetch the remote version,
 * compare it with the installed one, prompt the user, then install or download the package.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.bean.UpdateBean;
import com.garretix.waicproject.bean.UserInfoBean;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.eventbus.MessageType;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.tools.DownloadManagerUtil;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.ThreadPoolManager;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.custom.NavigationBarLayout;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.garretix.waicproject.view.fragment.ARFragment;
import com.garretix.waicproject.view.fragment.HomePageFragment;
import com.garretix.waicproject.view.fragment.MeFragment;
import com.garretix.waicproject.view.liseners.NavigationBarLisener;
import com.garretix.waicproject.view.weight.SamplePlayerViewWrapper;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 此类用用于 主界面：HomePageFragment、ARFragment、MeFragment 请务必在此类中切换不同的fragment
 */
public class MainActivity extends BaseActivity implements NavigationBarLisener, Observer {
    /**
     * Keys passed to showFragment to pick which fragment to show; any other value hides every
     * fragment and shows nothing.
     */
    private final int SHOW_HOME_PAGE = 1;
    private final int SHOW_AR = 2;
    private final int SHOW_ME = 3;
    private CustomTitleBarLayout customTitleBarLayout;
    private HomePageFragment homePageFragment;
    private ARFragment arFragment;
    private MeFragment meFragment;
    /**
     * Id returned by downloadManagerUtil.download; startUpdate treats 0 both as "no earlier task
     * to clear" and as "download not started", in which case the dialog stays open.
     */
    private long downloadid;
    private DownloadManagerUtil downloadManagerUtil;
    /**
     * At most one update dialog is kept; every path that dismisses it also sets this to null, so a
     * null check means no dialog is showing.
     */
    private CommonDialog updateDialog;
    /**
     * Null until stored user JSON is found, either here in onCreate or after a LOGIN_SUCCESS
     * event.
     */
    public UserInfoBean userInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // An empty stored string leaves userInfoBean null, which means no logged-in user.
        String userInfoJson = SPUtile.getInstence(this).getUserInfoJson();
        if (!TextUtils.isEmpty(userInfoJson)) {
            Gson gson = new Gson();
            userInfoBean = gson.fromJson(userInfoJson, UserInfoBean.class);
        }

        // Registers on a process-wide singleton; the matching deleteObserver in onDestroy stops
        // the singleton from keeping this activity alive or calling into it after it is gone.
        MyObservable.getInstance().addObserver(this);

    }

    /**
     * 检测升级
     */
    public void selectShordUpdate() {
        // Asks the server for the latest version asynchronously; the callback runs on an OkHttp
        // worker thread. A network failure reaches the empty onFailure, so the user sees no dialog
        // and no message.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url("https://update.service.example/aiworld.php")
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call,final Response response) throws IOException {
                // The body is read to a string here, on the worker thread, because reading it is
                // blocking I/O; only the resulting string is passed to the UI thread.
                final String s = response.body().string();
                // Parsing and the dialog run on the UI thread because showUpdateDialog creates and
                // changes views.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Malformed JSON makes Gson throw; the catch only prints the stack trace,
                        // so no prompt appears.
                        try {
                            Log.d("app_debug", "onResponse: " + s);
                            Gson gson = new Gson();
                            UpdateBean updateBean = gson.fromJson(s, UpdateBean.class);
                            if (updateBean != null) {
                                // The prompt appears only when the server version is strictly
                                // higher: server 12 against installed 11 shows it, while 11
                                // against 11 does not. An empty url also suppresses it.
                                if (updateBean.getVersion() > Tools.getVersionCode(MainActivity.this)) {
                                    if (!TextUtils.isEmpty(updateBean.getUrl())) {
                                        Log.d("app_debug", "getVersionCode: " + Tools.getVersionCode(MainActivity.this));
                                        showUpdateDialog(updateBean);
                                    }
                                }
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });


    }


    /**
     * 展示升级对话框
     */
    public void showUpdateDialog(final UpdateBean updateBean) {
        try {
            // The response can arrive after the activity has been destroyed, and building a dialog
            // on a destroyed activity fails, so the dialog is skipped in that case.
            if (!isDestroyed()) {
                // Dismisses any earlier dialog first, so repeated update checks replace the prompt
                // instead of stacking several.
                if (updateDialog != null) {
                    updateDialog.dismiss();
                    updateDialog = null;
                }
                updateDialog = new CommonDialog.Builder(MainActivity.this)
                        .setContentView(R.layout.update_dialog_layout)
                        .setCancelable(true)
                        .fullWidth()
                        .fullScreen()
                        .show();
                ((TextView) updateDialog.getView(R.id.tips)).setText(updateBean.getTips());
                updateDialog.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateDialog != null) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                    }
                });
                // Confirming does not close the dialog directly; startUpdate closes it only if the
                // download actually starts.
                updateDialog.getView(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startUpdate(updateBean);
                    }
                });
                Log.d("app_debug", "showUpdateDialog1");
            }
            Log.d("app_debug", "showUpdateDialog2");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("app_debug", "showUpdateDialog e=" + e.getMessage());
        }
    }

    /**
     * 安装已下载的安装包并开始下载新版本
     */
    private void startUpdate(UpdateBean updateBean) {
        // The file name comes from the update's version. If a file with that name already exists,
        // the installer is launched for it, and a fresh download is then started either way.
        int apkVersion = updateBean.getVersion();
        downloadManagerUtil = new DownloadManagerUtil(this, apkVersion);
        String apkName = downloadManagerUtil.getTestApkName();
        String filepath = downloadManagerUtil.getApkDownPath(this) + apkName;
        File file = new File(filepath);
        if (file.exists()) {
            Tools.installApk(this, file.getPath());
        }
        // Clears the previous download task, if any, so two downloads do not run at once when the
        // user taps confirm again.
        if (downloadid != 0) {
            downloadManagerUtil.clearCurrentTask(downloadid);
        }
        // The notification title joins the fixed label with the version; version 12 gives
        // "AI未来行12".
        downloadid = downloadManagerUtil.download(updateBean.getUrl(), "AI未来行" + updateBean.getVersion(), "更新中......", updateBean.getVersion());
        if (downloadid != 0) {
            if (updateDialog != null) {
                updateDialog.dismiss();
                updateDialog = null;
            }
        }
    }

    private void initView() {
        NavigationBarLayout navigationBar = (NavigationBarLayout) findViewById(R.id.navigation_bar);
        navigationBar.setNavigationBarLisener(this);
        customTitleBarLayout = (CustomTitleBarLayout) findViewById(R.id.title);
        customTitleBarLayout.getIconCenter().setVisibility(View.VISIBLE);
        // The fragment manager re-attaches fragments under their tags after the activity is
        // recreated. Looking them up here lets showFragment show the existing instances instead of
        // adding duplicates under the same tags.
        homePageFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag("home_page");
        arFragment = (ARFragment) getSupportFragmentManager().findFragmentByTag("ar");
        meFragment = (MeFragment) getSupportFragmentManager().findFragmentByTag("me");
        showFragment(SHOW_HOME_PAGE);
    }

    /**
     * 切换到不同的fragment
     *
     * @param type
     */
    private void showFragment(int type) {
        // Every transaction first hides all known fragments, then shows the requested one or
        // creates and adds it under its tag, all in one commit. Only one fragment is visible at a
        // time, and each is created at most once per activity instance. The title bar is hidden
        // only for SHOW_ME.
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        hindFragment(beginTransaction);
        switch (type) {
            case SHOW_HOME_PAGE:
                customTitleBarLayout.setVisibility(View.VISIBLE);
                if (homePageFragment != null) {
                    beginTransaction.show(homePageFragment);
                } else {
                    homePageFragment = new HomePageFragment();
                    // This tag must match the lookup in initView, or recreated fragments will not
                    // be found.
                    beginTransaction.add(R.id.fl_content_list, homePageFragment, "home_page");
                }
                break;
            case SHOW_AR:
                customTitleBarLayout.setVisibility(View.VISIBLE);
                if (arFragment != null) {
                    beginTransaction.show(arFragment);
                } else {
                    arFragment = new ARFragment();
                    beginTransaction.add(R.id.fl_content_list, arFragment, "ar");
                }
                break;
            case SHOW_ME:
                customTitleBarLayout.setVisibility(View.GONE);
                if (meFragment != null) {
                    beginTransaction.show(meFragment);
                } else {
                    meFragment = new MeFragment();
                    beginTransaction.add(R.id.fl_content_list, meFragment, "me");
                }
                break;
            default:
                break;
        }
        beginTransaction.commit();
    }

    /**
     * Hides only fragments that already exist; ones never shown are still null and are skipped.
     */
    private void hindFragment(FragmentTransaction transaction) {
        if (homePageFragment != null) {
            transaction.hide(homePageFragment);
        }
        if (arFragment != null) {
            transaction.hide(arFragment);
        }
        if (meFragment != null) {
            transaction.hide(meFragment);
        }
    }

    @Override
    public void onClickHomePage() {
        showFragment(SHOW_HOME_PAGE);
    }

    @Override
    public void onClickAR() {
        // The shared running flag is set before the launch, so repeated taps while it is true do
        // nothing and cannot start a second AR activity.
        if (!SamplePlayerViewWrapper.getRunning()) {
            SamplePlayerViewWrapper.setRunning(true);
            startActivity(new Intent(this, ARScanDishesSightseeingActivity.class));
        }
    }

    @Override
    public void onClickMe() {
        showFragment(SHOW_ME);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Only LOGIN_SUCCESS is handled here. The stored user is re-read 250 ms later on the main
        // handler, so the fragment update also runs on the UI thread.
        if (event.getType() == (MessageType.LOGIN_SUCCESS.getId())) {
            ThreadPoolManager.getInstance();
            ThreadPoolManager.HANDLER_MAIN.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String userInfoJson = SPUtile.getInstence(MainActivity.this).getUserInfoJson();
                    // An empty stored string keeps the previous userInfoBean instead of clearing
                    // it.
                    if (!TextUtils.isEmpty(userInfoJson)) {
                        Gson gson = new Gson();
                        userInfoBean = gson.fromJson(userInfoJson, UserInfoBean.class);
                    }
                    // meFragment stays null until the me tab has been shown once, so a login
                    // before then refreshes no fragment.
                    if (meFragment != null) {
                        meFragment.setUserViews();
                    }
                }
            }, 250);

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyObservable.getInstance().deleteObserver(this);
    }


    /**
     * 领取红包
     */
    private void sendARNaviRedPackageEnvelope(String id) {
        // The id and the token suffix from NetAPI are joined into the URL. The same string is the
        // request tag and is recorded in urlTags.
        String url = "https://api.service.example/api.php/activity/redEnvelopes/collect/" + id + NetAPI.getTokenAndMobile(MainActivity.this);
        GetRequest getRequest = OkGo.get(url).tag(url);
        urlTags.add(url);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                CodeAndMessageBean jsonCodeAndMessage = Tools.getJsonCodeAndMessage(response.body());
                Log.d("app_log", "code=" + jsonCodeAndMessage.getCode());
                // The response body carries its own code: 200 only hides the loading view. Any
                // other code shows its message, and 40002 also clears the stored user info.
                if (jsonCodeAndMessage.getCode() == 200) {
                    hindLoading();
                } else {
                    netError(jsonCodeAndMessage.getMsg());
                    if (jsonCodeAndMessage.getCode() == 40002) {
                        SPUtile.getInstence(MainActivity.this).clearUserInfo(MainActivity.this);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                // On a transport error the raw body is shown if one exists; otherwise the fixed
                // text "请求异常" is shown.
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String body = response.body().toString();
                    netError(body);
                } else {
                    netError("请求异常");
                }
            }
        });
    }

    /**
     * 抽取福袋
     */
    private void sendARNaviBoxQuan(String id) {
        // Same flow as sendARNaviRedPackageEnvelope, but it calls the lucky-bag draw endpoint;
        // update() uses it for the "coupon" category.
        String url = "https://api.service.example/api.php/activity/luckyBags/draw/" + id + NetAPI.getTokenAndMobile(MainActivity.this);
        GetRequest getRequest = OkGo.get(url).tag(url);
        urlTags.add(url);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                CodeAndMessageBean jsonCodeAndMessage = Tools.getJsonCodeAndMessage(response.body());
                Log.d("app_log", "code=" + jsonCodeAndMessage.getCode());
                if (jsonCodeAndMessage.getCode() == 200) {
                    hindLoading();
                } else {
                    netError(jsonCodeAndMessage.getMsg());
                    if (jsonCodeAndMessage.getCode() == 40002) {
                        SPUtile.getInstence(MainActivity.this).clearUserInfo(MainActivity.this);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<String> response) {
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String body = response.body().toString();
                    netError(body);
                } else {
                    netError("请求异常");
                }
            }
        });
    }

    /**
     * 更新红包和优惠劵
     *
     * @param o
     * @param arg
     */
    @Override
    public void update(Observable o, Object arg) {
        // Ignores null arguments, non-ObservBean arguments and ids other than REDPACKAGE_COUPON.
        // The key chooses the endpoint, and the value is cast to String as the item id. Keys other
        // than "red_envelope" and "coupon" trigger nothing.
        if (arg == null) {
            return;
        }
        if (arg instanceof ObservBean) {
            ObservBean observBean = (ObservBean) arg;
            if (observBean.getId() == ObservEnum.REDPACKAGE_COUPON.getId()) {
                String category = observBean.getKey();
                String id = (String) observBean.getValue();
                if (TextUtils.equals(category, "red_envelope")) {
                    sendARNaviRedPackageEnvelope(id);
                } else if (TextUtils.equals(category, "coupon")) {
                    sendARNaviBoxQuan(id);
                }
                return;
            }
        }
    }



}
