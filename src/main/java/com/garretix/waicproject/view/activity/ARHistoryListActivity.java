/*
 * Lists all history scenes in a two-column grid. onCreate binds the adapter to an empty list, then
 * requests the full list. A 200 response with items replaces the data field and the adapter
 * contents. Any other code shows the server message, and 40002 logs the user out. Tapping an item
 * opens ARHistoryDetailsActivity with that item's guid.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garretix.waicproject.R;
import com.garretix.waicproject.adapter.HistoryAdapter;
import com.garretix.waicproject.bean.ARHistoryListBean;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

public class ARHistoryListActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {


    private HistoryAdapter adapter;
    /**
     * Starts empty so the adapter has a list before the request returns; it is reassigned to the
     * parsed list on success.
     */
    private List<ARHistoryListBean.DataBean> data =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arhistory_list);
        initView();
        requestMessage("https://api.example/api.php/support/HistoryScenes/all");
    }


    private void initView(){
        CustomTitleBarLayout titleBarLayout = findViewById(R.id.title);
        titleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        titleBarLayout.getIvLeftIcon().setOnClickListener(this);
        titleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getTvTitle().setText("AR历史场景复原");
        RecyclerView recyclerView=findViewById(R.id.recyclerView);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        adapter=new HistoryAdapter(data);
        adapter.setOnItemClickLisener(this);
        recyclerView.setAdapter(adapter);
    }


    private void requestMessage(String url) {
        GetRequest<String> request = OkGo.<String>get(url).tag(url);
        // The URL serves as the request tag and is also recorded in BaseActivity's urlTags.
        urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Gson gson = new Gson();
                ARHistoryListBean arHistoryList = gson.fromJson(json, ARHistoryListBean.class);
                if (arHistoryList.getCode() == 200) {
                    // The field now refers to the server list, so onItemClick reads guids from
                    // what the adapter shows; a null or empty list leaves the adapter unchanged.
                    data = arHistoryList.getData();
                    if (data != null && data.size() > 0) {
                        adapter.updateList(data);
                    }
                } else {
                    // Any code other than 200 shows the server message; 40002 also clears the
                    // login and opens LoginActivity.
                    Toast.makeText(ARHistoryListActivity.this, arHistoryList.getMsg(), Toast.LENGTH_SHORT).show();
                    switch (arHistoryList.getCode()) {
                        case 40002:
                            SPUtile.getInstence(ARHistoryListActivity.this).clearUserInfo(ARHistoryListActivity.this);
                            break;
                    }
                }
                Log.d("garretix", "json=" + json);
            }

            @Override
            public void onError(Response<String> response) {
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

    @Override
    protected void onResume() {
        super.onResume();
        // When BaseActivity has set immersionBar, the status bar is switched to dark icons on
        // every resume.
        if(immersionBar!=null){
            immersionBar.statusBarDarkFont(true).init();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The title-bar arrow simply closes this screen.
            case R.id.m_iv_left_icon:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position) {
        Intent intent=new Intent(this, ARHistoryDetailsActivity.class);
        intent.putExtra("guid",data.get(position).getGuid());
        startActivity(intent);
    }
}
