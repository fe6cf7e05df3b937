/*
 * Shows the user's receiving addresses fetched from the server and lets them add one or edit one
 * in a form fragment laid over the list. onCreate sets up the title bar and list, then calls
 * getReciveAddress. The title bar's back icon and right button change role with isShowedAdd, which
 * showAddressFragment sets and hindAddAddress clears. Saving checks the form, then sends an add or
 * an update request depending on whether the fragment holds a guid; on success it closes the form
 * and reloads the list. Each request shows the shared loading dialog from BaseActivity and reports
 * failures through netError.
 */
package com.garretix.waicproject.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garretix.waicproject.R;
import com.garretix.waicproject.adapter.ReciveAddressAdapter;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.bean.ReciveAddressBean;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.fragment.ReciveAddressFragment;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;
import com.garretix.waicproject.view.recyclerview.WrapRecyclerView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;

public class AddReceiveAddressActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener {

    private CustomTitleBarLayout titleBarLayout;
    private FrameLayout frameLayout;
    private WrapRecyclerView recyclerView;
    private ReciveAddressAdapter addressAdapter;
    /**
     * Holds the addresses shown by the adapter; getReciveAddress replaces it with the server's
     * data, and onItemClick indexes into it by position.
     */
    private List<ReciveAddressBean.DataBean> list = new ArrayList<>();
    private View emptyView;
    private ReciveAddressFragment reciveAddressFragment;
    private final int ADDRESS_FRAGMENT = 0;
    /**
     * True while the add/edit form is shown; it decides whether the back icon closes the activity
     * or only the form, and whether the right button opens the form or saves it.
     */
    private boolean isShowedAdd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_receive_address);

        // immersionBar was created by BaseActivity.onCreate, which ran in super.onCreate above.
        if (immersionBar != null) {
            //状态栏深色字体
            immersionBar.statusBarDarkFont(true).init();
        }

        titleBarLayout = findViewById(R.id.title);
        titleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        // The left icon and the right text both go to onClick, which tells them apart by view id.
        titleBarLayout.getIvLeftIcon().setOnClickListener(this);
        titleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getTvTitle().setText(getString(R.string.receiving_address));
        titleBarLayout.getTvRight().setVisibility(View.VISIBLE);
        titleBarLayout.getTvRight().setText(getString(R.string.add_new_receive_address));
        titleBarLayout.getTvRight().setOnClickListener(this);

        frameLayout = findViewById(R.id.frame_receive_address);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new ReciveAddressAdapter(this, list);
        recyclerView.setAdapter(addressAdapter);

        //添加一个空布局
        emptyView = LayoutInflater.from(this).inflate(R.layout.recive_address_empty_layout, recyclerView, false);
        // The empty layout is added as a header, so it shows above an empty list until
        // getReciveAddress receives at least one address and removes it.
        recyclerView.addHeaderView(emptyView);
        recyclerView.setOnItemClickListener(this);

        // Loads addresses at once; until the response arrives the list is empty and the header is
        // shown.
        getReciveAddress();
    }

    /**
     * 获取收件地址
     */
    private void getReciveAddress() {
        // showLoading replaces any dialog already on screen, so a reload right after a save shows
        // a fresh one.
        showLoading();
        // The suffix from NetAPI.getTokenAndMobile is appended after the path; the same URL
        // becomes the request tag and is recorded in urlTags.
        String url = "https://api.service.example/api.php/accounts/settings/getAddress" + NetAPI.getTokenAndMobile(this);
        GetRequest getRequest = OkGo.get(url).tag(url);
        urlTags.add(url);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean codeAndMessageBean = Tools.getJsonCodeAndMessage(json);
                // Only code 200 counts as success; any other code shows the server message, and
                // code 40002 also clears stored user info through SPUtile.
                if (codeAndMessageBean.getCode() == 200) {
                    hindLoading();
                    Gson gson = new Gson();
                    ReciveAddressBean reciveAddressBean = gson.fromJson(json, ReciveAddressBean.class);
                    // The field is replaced, not filled, so onItemClick positions refer to this
                    // server list; if data is null or empty, the header and the add button stay as
                    // they were.
                    list = reciveAddressBean.getData();
                    if (list != null && list.size() > 0) {
                        Log.d("yanjin", "getReciveAddress json=" + json);
                        recyclerView.removeHeaderView(emptyView);
                        addressAdapter.updateList(list);
                        // Once an address exists the add button is hidden, leaving only editing by
                        // tapping an item.
                        titleBarLayout.getTvRight().setVisibility(View.GONE);
                    }
                } else {
                    netError(codeAndMessageBean.getMsg());
                    if (codeAndMessageBean.getCode() == 40002) {
                        SPUtile.getInstence(AddReceiveAddressActivity.this).clearUserInfo(AddReceiveAddressActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A missing response or empty body falls back to a generic message; otherwise the
                // raw body becomes the toast text.
                if (response == null || TextUtils.isEmpty(response.body())) {
                    netError("请求异常");
                    return;
                }
                String json = response.body().toString();
                netError(json);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_iv_left_icon:
                // Back closes the activity while the list is shown, but only closes the form when
                // the form is open.
                if (!isShowedAdd) {
                    finish();
                } else {
                    hindAddAddress();
                }
                break;
            case R.id.m_tv_right:
                if (!isShowedAdd) {
                    showAddressFragment(getString(R.string.add_receive_address), null);
                } else {
                    // Stops a save if no form fragment was ever created.
                    if (reciveAddressFragment == null) return;
                    String username = reciveAddressFragment.getReciveRenString();
                    String phone = reciveAddressFragment.getPhoneString();
                    String address = reciveAddressFragment.getAddressString();
                    String guid = reciveAddressFragment.getGuid();
                    if (TextUtils.isEmpty(username)) {
                        Toast.makeText(this, "请检查收件人", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The phone must be exactly 11 characters; a 10- or 12-character entry stops
                    // here with a toast.
                    if (TextUtils.isEmpty(phone) || phone.length() != 11) {
                        Toast.makeText(this, "请检查手机号码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(this, "请检查地址详情", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An empty guid means the form was opened for a new address; an edit carries
                    // the guid into the update URL.
                    if (TextUtils.isEmpty(guid)) {
                        //保存地址到服务器
                        saveAddressToService(username, phone, address);
                    } else {
                        updateAddressToService(guid, username, phone, address);
                    }
                }
                break;
        }

    }

    /**
     * Opens the form: sets the flag, reveals the container, turns the right button into a save
     * button, and adds a new fragment built from dataBean, which is null for a new address or an
     * item of list for an edit.
     */
    private void showAddressFragment(String title, ReciveAddressBean.DataBean dataBean) {
        isShowedAdd = true;
        frameLayout.setVisibility(View.VISIBLE);
        setCustomTitle(title, getString(R.string.save), getResources().getColor(R.color.FF2898FF));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        reciveAddressFragment = ReciveAddressFragment.newInstance(dataBean);
        // The fragment is added, not replaced; hindAddAddress removes this same instance when the
        // form closes.
        ft.add(R.id.frame_receive_address, reciveAddressFragment);
        ft.commit();
    }

    /**
     * Closes the form and restores the list title; if no fragment was ever created it only clears
     * the flag.
     */
    private void hindAddAddress() {
        isShowedAdd = false;
        if (reciveAddressFragment != null) {
            frameLayout.setVisibility(View.GONE);
            setCustomTitle(getString(R.string.receiving_address), getString(R.string.add_new_receive_address),
                    getResources().getColor(R.color.ff1B222B));
            // setCustomTitle just made the right button visible, so it is hidden again when
            // addresses already exist, matching getReciveAddress.
            if (list != null && list.size() > 0) {
                titleBarLayout.getTvRight().setVisibility(View.GONE);
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(reciveAddressFragment);
            // commitAllowingStateLoss lets this run from a network callback after the activity's
            // state has been saved, where commit would throw.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * 保存地址到服务器
     *
     * @param username
     * @param phone
     * @param address
     */
    private void saveAddressToService(String username, String phone, String address) {
        // Sends the three form fields as a JSON body; on code 200 it closes the form and reloads
        // the list so the new address appears.
        showLoading();
        String url = "https://api.service.example/api.php/accounts/settings/addAddress" + NetAPI.getTokenAndMobile(this);
        PostRequest postRequest = OkGo.post(url).tag(url);
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("phone", phone);
        body.addProperty("address", address);
        String json = body.toString();
        RequestBody requestBody = RequestBody.create(NetAPI.JSON, json);
        postRequest.upRequestBody(requestBody);
        urlTags.add(url);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean codeAndMessageBean = Tools.getJsonCodeAndMessage(json);
                Log.d("yanjin", "code=" + codeAndMessageBean.getCode());
                if (codeAndMessageBean.getCode() == 200) {
                    hindAddAddress();
                    getReciveAddress();
                } else {
                    netError(codeAndMessageBean.getMsg());
                    if (codeAndMessageBean.getCode() == 40002) {
                        SPUtile.getInstence(AddReceiveAddressActivity.this).clearUserInfo(AddReceiveAddressActivity.this);
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (response == null || TextUtils.isEmpty(response.body())) {
                    netError("请求异常");
                    return;
                }
                String json = response.body().toString();
                netError(json);
            }

        });
    }

    /**
     * 更新用户地址
     *
     * @param guid
     * @param username
     * @param phone
     * @param address
     */
    private void updateAddressToService(String guid, String username, String phone, String address) {
        // Same body and result handling as saveAddressToService, but posts to the setAddress path
        // with guid as the last path segment before the token suffix.
        showLoading();
        String url = "https://api.service.example/api.php/accounts/settings/setAddress/" + guid + NetAPI.getTokenAndMobile(this);
        PostRequest postRequest = OkGo.post(url).tag(url);
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("phone", phone);
        body.addProperty("address", address);
        String json = body.toString();
        RequestBody requestBody = RequestBody.create(NetAPI.JSON, json);
        postRequest.upRequestBody(requestBody);
        urlTags.add(url);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean codeAndMessageBean = Tools.getJsonCodeAndMessage(json);
                if (codeAndMessageBean.getCode() == 200) {
                    hindAddAddress();
                    getReciveAddress();
                } else {
                    netError(codeAndMessageBean.getMsg());
                    if (codeAndMessageBean.getCode() == 40002) {
                        SPUtile.getInstence(AddReceiveAddressActivity.this).clearUserInfo(AddReceiveAddressActivity.this);
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (response == null || TextUtils.isEmpty(response.body())) {
                    netError("请求异常");
                    return;
                }
                String json = response.body().toString();
                netError(json);
            }

        });
    }


    /**
     * Always makes the right button visible; a caller that needs it hidden hides it afterward.
     */
    private void setCustomTitle(String title, String rightTitle, int rightColor) {
        titleBarLayout.getTvTitle().setText(title);
        titleBarLayout.getTvRight().setVisibility(View.VISIBLE);
        titleBarLayout.getTvRight().setText(rightTitle);
        titleBarLayout.getTvRight().setTextColor(rightColor);
    }

    @Override
    public void onItemClick(int position) {
        // position is used directly as an index into list, and the chosen item prefills the edit
        // form.
        ReciveAddressBean.DataBean dataBean = list.get(position);
        showAddressFragment(getString(R.string.update_receive_address), dataBean);
    }
}
