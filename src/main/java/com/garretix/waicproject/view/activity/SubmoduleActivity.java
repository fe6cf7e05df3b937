/*
 * Shows the sections of one submodule, identified by the "guid" extra, fetched as JSON from the
 * server. onCreate sets up the title bar and pull-to-refresh, then calls requestMessage; every
 * refresh calls it again with the same URL. A successful body is compared with the last one kept
 * in json, and only a changed body clears mLlContent, is parsed with Gson and is handed to
 * addView. addView appends a top and then a bottom section, each as a vertical or horizontal
 * layout chosen by its assort value, and item taps open either the detail screen or a web view.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.SubmoduleBean;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;
import com.garretix.waicproject.view.weight.SubmoduleHorizontalLayout;
import com.garretix.waicproject.view.weight.SubmoduleVerticalLayout;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

public class SubmoduleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent once in onCreate and appended to the request URL on the first load and
     * on every refresh.
     */
    private String guid;
    /**
     * Last successfully received response body; it stays empty until the first success, so the
     * first body is always parsed and rendered.
     */
    private String json;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout mLlContent;
    private CustomTitleBarLayout titleBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submodlue);

        Intent indent = getIntent();
        guid = indent.getStringExtra("guid");
        String title = indent.getStringExtra("title");

        titleBarLayout = (CustomTitleBarLayout) findViewById(R.id.title);
        titleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        titleBarLayout.getIvLeftIcon().setOnClickListener(this);
        titleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getTvTitle().setText(title);

        mLlContent = (LinearLayout) findViewById(R.id.ll_content);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        setRefresh();
        requestMessage("https://service.example/api.php/support/subModules/" + guid);
    }

    private void setRefresh() {
        // The spinner starts hidden, so the first load in onCreate runs without showing it; only a
        // user pull turns it on.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light);
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMessage("https://service.example/api.php/support/subModules/" + guid);
            }
        });
    }

    private void requestMessage(String mUrl) {
        // The URL string is used both as the OkGo request tag and as the entry added to the
        // inherited urlTags list.
        GetRequest request = OkGo.get(mUrl).tag(mUrl);
        urlTags.add(mUrl);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                // Example: on the first success json is empty, so the comparison is skipped. A
                // refresh that returns the identical body only stops the spinner and leaves the
                // views untouched. A different body first removes the old sections, since addView
                // only appends and would otherwise duplicate them.
                if (!TextUtils.isEmpty(json)) {
                    if (TextUtils.equals(result, json)) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    } else {
                        mLlContent.removeAllViews();
                    }
                }
                // The body is stored before parsing, so a later identical body is ignored even
                // when it carried an error code, and the toast is not shown again.
                json = result;

                Log.d("yanjin", "二级页面json=" + json);

                SubmoduleBean mSubmoduleBean = new Gson().fromJson(json, SubmoduleBean.class);
                // Only code 200 renders sections. Any other code shows the server's msg as a
                // toast, and 40002 additionally clears the stored user info through SPUtile.
                if (mSubmoduleBean.getCode() == 200) {
                    SubmoduleBean.DataBean data = mSubmoduleBean.getData();
                    addView(data);
                } else {
                    Toast.makeText(SubmoduleActivity.this, mSubmoduleBean.getMsg(), Toast.LENGTH_SHORT).show();
                    if (mSubmoduleBean.getCode() == 40002) {
                        SPUtile.getInstence(SubmoduleActivity.this).clearUserInfo(SubmoduleActivity.this);

                    }
                }


                // Reached on every parsed response, so the spinner stops whether or not sections
                // were added.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Response<String> response) {
                // Uses the response body as the message for netError when there is one, and
                // otherwise the message of the request's exception.
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String body = response.body().toString();
                    netError(body);
                } else {
                    netError(response.getException().getMessage());
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * The top and bottom sections are checked separately, and top is added first so it appears
     * above. A missing section, or an assort value other than 0 or 1, adds nothing.
     */
    private void addView(SubmoduleBean.DataBean data) {
        if (data != null && data.getContent_top() != null) {
            SubmoduleBean.DataBean.ContentTopBean top = data.getContent_top();
            int assort = top.getAssort();
            if (assort == 0) {
                //标题在上，竖排，一行一个列表
                addVerticalLayout(top.getTitle(), top.getContent());
            } else if (assort == 1) {
                //标题在上，横向，列表可滑动
                addHengLayout(top.getTitle(), top.getContent());
            }
        }
        if (data != null && data.getContent_bottom() != null) {
            SubmoduleBean.DataBean.ContentBottomBean bottom = data.getContent_bottom();
            int assort = bottom.getAssort();
            if (assort == 0) {
                //标题在上，竖排，一行一个列表
                addVerticalLayout(bottom.getTitle(), bottom.getContent());
            } else if (assort == 1) {
                //标题在上，横向，列表可滑动
                addHengLayout(bottom.getTitle(), bottom.getContent());
            }
        }
    }

    /**
     * The click position indexes the same content list that was given to the layout, so the two
     * must stay in step.
     */
    private void addHengLayout(String title, final List<SubmoduleBean.ContentBean> content) {
        SubmoduleHorizontalLayout hengLayout = new SubmoduleHorizontalLayout(this);
        hengLayout.setTitle(title);
        hengLayout.setData(content);
        hengLayout.setItemOnclickLisener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Items without a link_url open SubmoduleDetailesActivity with their guid and
                // title. Items with one open WebViewActivity with that url and the title.
                if (TextUtils.isEmpty(content.get(position).getLink_url())) {
                    Intent intent = new Intent(SubmoduleActivity.this, SubmoduleDetailesActivity.class);
                    intent.putExtra("guid", content.get(position).getGuid());
                    intent.putExtra("title", content.get(position).getTitle());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SubmoduleActivity.this, WebViewActivity.class);
                    intent.putExtra("url", content.get(position).getLink_url());
                    intent.putExtra("title", content.get(position).getTitle());
                    startActivity(intent);
                }
            }
        });

        // Full width and wrapped height, appended below any section already in mLlContent.
        mLlContent.addView(hengLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Unlike the horizontal section, a tap here always opens the detail screen and never looks at
     * link_url.
     */
    private void addVerticalLayout(String title, final List<SubmoduleBean.ContentBean> content) {
        SubmoduleVerticalLayout verticalLayout = new SubmoduleVerticalLayout(this);
        verticalLayout.setTitle(title);
        verticalLayout.setData(content);
        verticalLayout.setItemOnclickLisener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(SubmoduleActivity.this, SubmoduleDetailesActivity.class);
                intent.putExtra("guid", content.get(position).getGuid());
                intent.putExtra("title", content.get(position).getTitle());
                startActivity(intent);
            }
        });
        mLlContent.addView(verticalLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // immersionBar comes from the base activity. When it is set, dark status-bar icons are
        // reapplied on each resume.
        if (immersionBar != null) {
            immersionBar
                    .statusBarDarkFont(true)
                    .init();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's left icon has this activity registered as its listener, so that
        // icon's id is the one case handled.
        switch (v.getId()) {
            case R.id.m_iv_left_icon:
                finish();
                break;
        }
    }
}
