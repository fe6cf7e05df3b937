/*
 * Shows one history scene, chosen by the guid extra sent from the list screen. onCreate builds the
 * info URL from that guid and fetches it with OkGo. A code of 200 with data stores the DataBean in
 * the public data field and shows the details fragment in frame_layout. The position fragment can
 * replace it, and okBack records which one is showing so that Back or the title-bar arrow first
 * returns to details. Any other code shows the server message, and 40002 also logs the user out.
 */
package com.garretix.waicproject.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.ARHistoryDetailsBean;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.fragment.ARHistoryDetailsFragment;
import com.garretix.waicproject.view.fragment.ARHistoryPositionFragment;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

public class ARHistoryDetailsActivity extends BaseActivity implements View.OnClickListener {


    private CustomTitleBarLayout titleBarLayout;
    private ARHistoryDetailsFragment arHistoryDetailsFragment;
    private ARHistoryPositionFragment arHistoryPositionFragment;
    public String guid;
    private ARHistoryDetailsBean bean;
    public ARHistoryDetailsBean.DataBean data;

    /**
     * True while the details fragment is showing; false after showARHistoryPositionFragment, so
     * Back returns to details instead of closing.
     */
    private boolean okBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arhistory_details);
        guid = getIntent().getStringExtra("guid");
        initView();
        String url = "https://api.example/api.php/support/HistoryScenes/info/" + guid;
        requestMessage(url);
    }

    private void requestMessage(String url) {
        showLoading();
        // The request is tagged with its own URL, and that URL is recorded in urlTags kept by
        // BaseActivity.
        GetRequest<String> request = OkGo.<String>get(url).tag(url);
        urlTags.add(url);
        request.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // The loading view is hidden first on both the success path and the error path.
                hindLoading();
                String json = response.body();
                Gson gson = new Gson();
                bean = gson.fromJson(json, ARHistoryDetailsBean.class);
                // Only 200 leads to the fragment; any other code shows the server's message text.
                if (bean.getCode() == 200) {
                    if (bean != null) {
                        data = bean.getData();
                        if (data != null) {
                            // When the response has no data part, no fragment is added and the
                            // container stays empty.
                            showARHistoryDetailsFragment();
                        }
                    }
                } else {
                    Toast.makeText(ARHistoryDetailsActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
                    switch (bean.getCode()) {
                        case 40002:
                            // Code 40002 wipes the stored login and replaces this screen with
                            // LoginActivity.
                            SPUtile.getInstence(ARHistoryDetailsActivity.this).clearUserInfo(ARHistoryDetailsActivity.this);
                            break;
                    }
                }
                Log.d("garretix", "json=" + json);
            }

            @Override
            public void onError(Response<String> response) {
                hindLoading();
                // Uses the response body as the error text when there is one; otherwise it uses
                // the exception message.
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String body = response.body().toString();
                    netError(body);
                } else {
                    netError(response.getException().getMessage());
                }
            }
        });
    }

    /**
     * Later calls reuse the same fragment instance. commitAllowingStateLoss avoids the exception a
     * plain commit throws if the network callback arrives after the activity's state has been
     * saved.
     */
    public void showARHistoryDetailsFragment() {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (arHistoryDetailsFragment == null) {
            arHistoryDetailsFragment = ARHistoryDetailsFragment.newInstance();
        }
        beginTransaction.replace(R.id.frame_layout, arHistoryDetailsFragment);
        beginTransaction.commitAllowingStateLoss();
        okBack = true;
    }

    public void showARHistoryPositionFragment() {
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        if (arHistoryPositionFragment == null) {
            arHistoryPositionFragment = ARHistoryPositionFragment.newInstance();
        }
        beginTransaction.replace(R.id.frame_layout, arHistoryPositionFragment);
        beginTransaction.commit();
        // Clearing okBack makes Back and the title-bar arrow go to the details fragment instead of
        // closing.
        okBack = false;
    }


    private void initView() {
        titleBarLayout = findViewById(R.id.title);
        titleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        titleBarLayout.getIvLeftIcon().setOnClickListener(this);
        titleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getTvTitle().setText("AR历史场景复原");
    }


    /**
     * Replaces the title text that initView sets.
     */
    public void setTitle(String title) {
        titleBarLayout.getTvTitle().setText(title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // immersionBar comes from BaseActivity and may be null; when it is set, the status bar is
        // switched to dark icons on every resume.
        if (immersionBar != null) {
            immersionBar.statusBarDarkFont(true).init();
        }
    }


    @Override
    public void onBackPressed() {
        if (okBack) {
            super.onBackPressed();
        } else {
            showARHistoryDetailsFragment();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the left arrow is handled; it does what onBackPressed does but calls finish
        // directly.
        switch (view.getId()) {
            case R.id.m_iv_left_icon:
                if (okBack) {
                    finish();
                } else {
                    showARHistoryDetailsFragment();
                }
                break;
        }
    }
}
