/*
 * Hosts the two login fragments in frame_layout and performs the network calls they make.
 * sendPhoneToService posts a mobile number and remembers it in currentPhone once the server
 * accepts it. sendYZMToService posts the caller's form fields, and on code 200 it triggers
 * loginSuccess. loginSuccess fetches the user profile after 250 ms, stores the raw profile JSON,
 * broadcasts a LOGIN_SUCCESS event and closes. If no other activities are open, it opens
 * MainActivity first. Callers' StringCallbacks are invoked from inside these methods' own
 * callbacks, after the server code has been checked.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.bean.UserInfoBean;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.eventbus.MessageType;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.tools.ActivityPageManager;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.ThreadPoolManager;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.fragment.LoginFragment;
import com.garretix.waicproject.view.fragment.LoginYZMFragment;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    /**
     * Each switch creates a new fragment instance, so no state carries over between visits.
     */
    private LoginYZMFragment loginYZMFragment;
    private LoginFragment loginFragment;
    /**
     * Public so the fragments can read it; it stays empty until sendPhoneToService gets a 200
     * reply.
     */
    public String currentPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        showLoginFragment();
    }

    public void showYZMFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        loginYZMFragment = new LoginYZMFragment();
        transaction.replace(R.id.frame_layout, loginYZMFragment);
        // commitAllowingStateLoss lets this switch run even after the activity's state is saved,
        // for example from a network callback, whereas the plain commit in showLoginFragment
        // throws IllegalStateException in that case.
        transaction.commitAllowingStateLoss();
    }

    public void showLoginFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        loginFragment = new LoginFragment();
        transaction.replace(R.id.frame_layout, loginFragment);
        transaction.commit();
    }

    public void loginSuccess() {
        // The profile fetch runs on the main handler 250 ms after a successful code login.
        ThreadPoolManager.getInstance().HANDLER_MAIN.postDelayed(new Runnable() {
            @Override
            public void run() {
                getUserInFoFromService();
            }
        }, 250);
    }

    private void getUserInFoFromService() {
        showLoading();
        String baseUrl = "https://api.example/api.php/accounts/profile/info";
        String url = baseUrl + NetAPI.getTokenAndMobile(this);
        // the token part of the url is left out of the log
        Log.d("appdev", "getUserInfo url=" + baseUrl);
        GetRequest<String> get = OkGo.<String>get(url).tag(url);
        get.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Gson gson = new Gson();
                UserInfoBean userInfoBean = gson.fromJson(response.body(), UserInfoBean.class);
                // Only code 200 saves the whole response body as the user info JSON and ends the
                // login; any other code just shows the server message.
                if (userInfoBean.getCode() == 200) {
                    SPUtile.getInstence(LoginActivity.this).setUserInfoJson(response.body());
                    hindLoading();
                    finishLoginActivity();
                } else {
                    netError(userInfoBean.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (response == null || TextUtils.isEmpty(response.body())) {
                    netError("请求异常");
                } else {
                    String responseString = response.body().toString();
                    netError(responseString);
                }
            }
        });
    }

    private void finishLoginActivity() {
        MessageEvent messageEvent = new MessageEvent();
        // Subscribers receive the LOGIN_SUCCESS type id with the boolean set to true.
        messageEvent.setType(MessageType.LOGIN_SUCCESS.getId());
        messageEvent.setaBoolean(true);
        EventBus.getDefault().post(messageEvent);
        int activitySize = ActivityPageManager.getInstance().getActivitySize(this);
        // A count of 0 from ActivityPageManager means finishing here would leave no screen, so
        // MainActivity is started first, as when login is the first screen launched.
        if (activitySize == 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }


    /**
     * The caller supplies the full URL, and the number is sent as the "mobile" form field.
     */
    public void sendPhoneToService(String url, String number, final StringCallback stringCallback) {
        PostRequest<String> stringPostRequest = OkGo.<String>post(url).tag(url);
        stringPostRequest.params("mobile", number);
        urlTags.add(url);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CodeAndMessageBean codeMessage = Tools.getJsonCodeAndMessage(response.body());
                Log.d("appdev", "code=" + codeMessage.getCode());
                if (codeMessage.getCode() == 200) {
                    hindLoading();
                    // currentPhone is updated only on code 200, before the caller's callback runs.
                    currentPhone = number;
                    if (stringCallback != null) {
                        stringCallback.onSuccess(response);
                    }
                } else {
                    // On a non-200 code, only the error is shown and the caller's callback is not
                    // notified.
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
            }
        });
    }

    public void sendYZMToService(String url, Map<String, String> params, final StringCallback stringCallback) {
        PostRequest<String> stringPostRequest = OkGo.<String>post(url).tag(url);
        if (params != null) {
            // Every map entry becomes one form field, and a null map sends the request with no
            // fields.
            for (String key : params.keySet()) {
                stringPostRequest.params(key, params.get(key));
            }
        }
        urlTags.add(url);
        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CodeAndMessageBean codeMessage = Tools.getJsonCodeAndMessage(response.body());
                Log.d("appdev", "code=" + codeMessage.getCode());
                if (codeMessage.getCode() == 200) {
                    if (stringCallback != null) {
                        stringCallback.onSuccess(response);
                    }
                    // The caller's callback sees the success first, and only then does the delayed
                    // profile fetch start.
                    loginSuccess();
                } else {
                    if (stringCallback != null) {
                        // The JSON body is replaced with the server message text, so the caller's
                        // onError receives a readable message rather than raw JSON.
                        response.setBody(codeMessage.getMsg());
                        stringCallback.onError(response);
                    }
                    netError(codeMessage.getMsg());
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (stringCallback != null) {
                    // Transport failures reach the caller unchanged, before the error is shown
                    // here.
                    stringCallback.onError(response);
                }
                if (response == null || TextUtils.isEmpty(response.body())) {
                    netError(response.getException().getMessage());
                } else {
                    String responseString = response.body().toString();
                    netError(responseString);
                }
            }
        });
    }
}
