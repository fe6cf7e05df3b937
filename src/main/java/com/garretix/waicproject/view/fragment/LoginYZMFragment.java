/*
 * Runs the second step of phone login: the user enters a six-character verification code and sends
 * it to the server along with the phone number that LoginActivity holds. On success the returned
 * token and the phone are saved through SPUtile. A resend link is locked during a 60-second
 * countdown. That countdown runs as the TimesRun task on the shared thread pool, and it talks to
 * the main thread through the shared time field and through posts to HANDLER_MAIN. Network calls,
 * the loading indicator and going back to the previous fragment are all handed off to the hosting
 * LoginActivity/BaseActivity, so this fragment assumes it is attached to a LoginActivity.
 */
package com.garretix.waicproject.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.LoginSuccessBean;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.ThreadPoolManager;
import com.garretix.waicproject.view.activity.BaseActivity;
import com.garretix.waicproject.view.activity.LoginActivity;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.weight.YZMInputLayout;
import com.google.gson.Gson;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

public class LoginYZMFragment extends BaseFragment implements View.OnClickListener, YZMInputLayout.YZMEditViewLisener {
    private TextView tvSendYZMAgain;
    private TextView tvError;
    private YZMInputLayout yzmInputLayout;
    private ImageButton ibYZM;
    /**
     * Seconds left before a resend is allowed. startTimes sets it on the main thread and TimesRun
     * decrements it on a pool thread. onDestroyView and the final post both force it to 0, which
     * ends the loop.
     */
    private int time = 60;
    /**
     * One runnable instance is reused for every countdown, so the same reference can be passed to
     * ThreadPoolManager.remove.
     */
    private TimesRun timesRun;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //标题栏文字颜色为黑色
        if (getImmersionBar() != null) {
            getImmersionBar().statusBarDarkFont(true).init();
        }
        View view = inflater.inflate(R.layout.fragment_login_yzm, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CustomTitleBarLayout customTitleBarLayout = (CustomTitleBarLayout) view.findViewById(R.id.title);
        customTitleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        customTitleBarLayout.getTvTitle().setText(getString(R.string.yz_login));
        customTitleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        customTitleBarLayout.getIvLeftIcon().setOnClickListener(this);

        timesRun = new TimesRun();

        tvSendYZMAgain = (TextView) view.findViewById(R.id.tv_send_yzm_again);
        tvSendYZMAgain.setOnClickListener(this);
        tvError = (TextView)view.findViewById(R.id.error_tv);
        ibYZM = (ImageButton)view.findViewById(R.id.ib_yzm);
        ibYZM.setOnClickListener(this);
        // Stays disabled until onTextChanged sees exactly six characters.
        ibYZM.setEnabled(false);
        yzmInputLayout = (YZMInputLayout)view.findViewById(R.id.yzm_input);
        yzmInputLayout.setYzmEditViewLisener(this);

        // The first countdown starts as soon as the view exists, without sending any request; only
        // a tap on the resend link goes through startChronograph.
        startTimes();
    }
    //重新发送验证码并开始计时
    private void startChronograph(){
        ((LoginActivity) getActivity()).sendPhoneToService("https://service.example/api.php/code/send",((LoginActivity) getActivity()).currentPhone,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The countdown restarts only when the send succeeds; if it fails, the resend link
                // simply stays enabled.
                startTimes();
            }
        });


    }
    private void startTimes(){
        // Reset to 60 so every countdown runs about sixty one-second ticks. The link stays
        // disabled until the final post in TimesRun turns it back on.
        time = 60;
        tvSendYZMAgain.setEnabled(false);
        tvSendYZMAgain.setClickable(false);
        try {
            ThreadPoolManager.getInstance().execte(timesRun);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_send_yzm_again){
            startChronograph();
        }
        else  if(id == R.id.ib_yzm){
            //获取所有的yzm
            sendYZMToService();
        }
        else if(id==R.id.m_iv_left_icon){
            ((LoginActivity)getActivity()).showLoginFragment();
        }

    }
    //验证码发到服务器
    private void sendYZMToService() {
        String yzm = yzmInputLayout.getYZM();
        // An empty code, or one longer than six characters, only shows the error line and sends
        // nothing. The six-character check in onTextChanged normally keeps the button disabled in
        // these cases anyway.
        if(TextUtils.isEmpty(yzm) || yzm.length() > 6){
            tvError.setVisibility(View.VISIBLE);
        }
        else{
            ((BaseActivity)getActivity()).showLoading();
            Map<String,String> params = new HashMap<>();
            params.put("mobile",((LoginActivity)getActivity()).currentPhone);
            params.put("code",yzm);
        ((LoginActivity)getActivity()).sendYZMToService("https://service.example/api.php/code/verify",params,new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
               String jsonString= response.body();
                // The response body is parsed with Gson. If the bean or its data is null, nothing
                // is stored and no message is shown; only the loading indicator is hidden.
                LoginSuccessBean loginSuccessBean = new Gson().fromJson(jsonString,LoginSuccessBean.class);
                if(loginSuccessBean!=null && loginSuccessBean.getData()!=null) {
                    // Only code 200 stores the token and the current phone. Any other code, for
                    // example 401 with a message, shows the error line and toasts that message.
                    if(loginSuccessBean.getCode()==200) {
                        SPUtile.getInstence(getActivity()).setToken(loginSuccessBean.getData().getToken());
                        SPUtile.getInstence(getActivity()).setPhone(((LoginActivity)getActivity()).currentPhone);
                    }
                    else   {
                        tvError.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), ""+loginSuccessBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
               ((BaseActivity)getActivity()).hindLoading();
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Uses the error body text when there is some; otherwise the exception message is
                // passed to netError.
                if(response!=null && !TextUtils.isEmpty(response.body())) {
                    String errorJsonString = response.body().toString();
                    ((BaseActivity)getActivity()).netError(errorJsonString);
                }
                else {
                    ((BaseActivity)getActivity()).netError(response.getException().getMessage());
                }
                //请求失败，显示错误提示
                tvError.setVisibility(View.VISIBLE);
            }
        });
        }

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // For example, typing the sixth character enables the confirm button, and deleting one
        // disables it again.
        if(text.toString().length() == 6){
            ibYZM.setEnabled(true);
        }
        else{
           ibYZM.setEnabled(false);
        }
    }

    private class TimesRun implements Runnable{

        @Override
        public void run() {
            // Each pass sleeps one second, posts a label update and then decrements time, so a
            // full run takes about 60 seconds. The count only moves on while the fragment is
            // added.
            while (time > 0){
                if(isAdded()){
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ThreadPoolManager.getInstance().HANDLER_MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads time when the main thread runs this post, not when it was
                            // posted, so the number shown can already be one lower.
                            tvSendYZMAgain.setText(time+"S后重新发送");
                        }
                    });
                    time --;
                }
            }
            // Reached when time hits 0 or is forced to 0. The link is turned back on only if the
            // fragment is still added, so views are not touched after it has left.
            ThreadPoolManager.getInstance().HANDLER_MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if(isAdded()){
                        tvSendYZMAgain.setEnabled(true);
                        tvSendYZMAgain.setClickable(true);
                        tvSendYZMAgain.setText(getString(R.string.again_yzm));
                        time = 0;
                        ThreadPoolManager.getInstance().remove(LoginYZMFragment.this.timesRun);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Setting time to 0 makes the TimesRun loop exit at its next check.
        time = 0;
        ThreadPoolManager.getInstance().remove(LoginYZMFragment.this.timesRun);
    }
}
