/*
 * Shows the user's wallet cards grouped into sections, built from one network response. onCreate
 * sets up the title bar and requests the wallet list. A 200 response is parsed into MyCardBean,
 * and addViews appends to mLlContent, in response order, a title TextView followed by a
 * RecyclerView for each group.
 */
package com.garretix.waicproject.view.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;
import com.garretix.waicproject.adapter.MyCardAdapter;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.bean.MyCardBean;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

public class MyCardsActivity extends BaseActivity implements View.OnClickListener {
    private CustomTitleBarLayout titleBarLayout;
    private LinearLayout mLlContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cards);
        immersionBar.statusBarDarkFont(true).init();
        titleBarLayout = (CustomTitleBarLayout) findViewById(R.id.title);
        ImageView leftIcon = titleBarLayout.getIvLeftIcon();
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(this);
        TextView tvTitle = titleBarLayout.getTvTitle();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.my_card);
        mLlContent = findViewById(R.id.rl_content);
        // The token and mobile suffix from NetAPI is appended so the server returns this user's
        // wallets.
        String url = "https://api.service.example/api.php/accounts/wallets/mine" + NetAPI.getTokenAndMobile(this);
        requestMessage(url);
    }

    private void requestMessage(String url) {
        // The loading view is hidden only on a 200 code; error paths go through netError instead.
        showLoading();
        GetRequest getRequest = OkGo.get(url).tag(url);
        urlTags.add(url);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean jsonCodeAndMessage = Tools.getJsonCodeAndMessage(json);
                // The same JSON is parsed twice: first for the code and message, then, only on
                // 200, into the full MyCardBean.
                if (jsonCodeAndMessage.getCode() == 200) {
                    hindLoading();
                    Gson gson = new Gson();
                    MyCardBean myCardBean = gson.fromJson(json, MyCardBean.class);
                    addViews(myCardBean);
                } else {
                    netError(jsonCodeAndMessage.getMsg());
                    // Code 40002 also clears the stored user info, as the other screens do.
                    if (jsonCodeAndMessage.getCode() == 40002) {
                        SPUtile.getInstence(MyCardsActivity.this).clearUserInfo(MyCardsActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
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
     * A null or empty data list adds nothing. Each group always gets a title, even when its card
     * list is empty and addList adds nothing for it.
     */
    private void addViews(MyCardBean myCardBean) {
        List<MyCardBean.DataBeanX> data = myCardBean.getData();
        if (data != null && data.size() > 0) {
            for (MyCardBean.DataBeanX dataBeanX : data) {
                String title = dataBeanX.getTitle();
                addTitle(title);
                addList(dataBeanX.getData());
            }
        }
    }

    /**
     * Builds one vertical list per group. The adapter receives the first item's getAssort() as the
     * value for the whole group.
     */
    private void addList(List<MyCardBean.DataBeanX.DataBean> dataList) {
        if (dataList != null && dataList.size() > 0) {
            RecyclerView recyclerView = new RecyclerView(this);
            MyCardAdapter myCardAdapter = new MyCardAdapter(this, dataList, dataList.get(0).getAssort());
            LinearLayoutManager manager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(myCardAdapter);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A dp_15 margin on both sides lines the list up with the title's left margin.
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.dp_15), 0, (int) getResources().getDimension(R.dimen.dp_15), 0);
            mLlContent.addView(recyclerView, layoutParams);
        }
    }

    private void addTitle(String title) {
        // A null or empty title becomes a single space, so every group still gets its title row
        // with the same margins.
        if (TextUtils.isEmpty(title)) {
            title = " ";
        }
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pixel size of dp_6 is passed to setTextSize, which reads it as sp; on a density-3
        // screen dp_6 gives 18, so the text renders at 18sp.
        textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_6));
        textView.getPaint().setFakeBoldText(true);
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.dp_15), (int) getResources().getDimension(R.dimen.dp_29), 0, (int) getResources().getDimension(R.dimen.dp_19));
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.FF1B222B));
        mLlContent.addView(textView, layoutParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back icon is handled; it closes the screen.
        if (id == R.id.m_iv_left_icon) {
            finish();
        }

    }
}
