/*
 * Shows the user's own tab. It switches between a login prompt and a logged-in block with nickname
 * and avatar, taken from MainActivity's userInfoBean. Taps go to login, settings, the user center,
 * the card pack, or a dialog to call support. The last three are gated on SPUtile's login flag. It
 * also listens on EventBus for nickname and avatar changes made on other screens, registering when
 * the view is created and unregistering when it is destroyed.
 */
package com.garretix.waicproject.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.eventbus.MessageType;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.activity.BaseActivity;
import com.garretix.waicproject.view.activity.LoginActivity;
import com.garretix.waicproject.view.activity.MainActivity;
import com.garretix.waicproject.view.activity.MyCardsActivity;
import com.garretix.waicproject.view.activity.SettingActivity;
import com.garretix.waicproject.view.activity.UserCenterActivity;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.garretix.waicproject.view.weight.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private TextView mTvName;
    private CircleImageView mHeadPortrait;
    private LinearLayout mLlLogin;
    private LinearLayout mLlLogined;
    /**
     * Holds the support dialog that is currently shown, so it can be dismissed before a new one
     * opens and from its own buttons.
     */
    private CommonDialog kefuDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getImmersionBar() != null) {
            // Passing false selects light status bar icons for this screen; onHiddenChanged
            // applies it again.
            getImmersionBar().statusBarDarkFont(false).init();
        }

        // Paired with the unregister in onDestroyView. Both happen once per view lifecycle, so
        // registrations stay balanced when the view is rebuilt.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_me, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView loginImg = (ImageView) (view.findViewById(R.id.login));
        loginImg.setOnClickListener(this);
        view.findViewById(R.id.kefu).setOnClickListener(this);
        view.findViewById(R.id.rl_setting).setOnClickListener(this);
        mTvName = (TextView) view.findViewById(R.id.m_tv_name);
        mLlLogin = (LinearLayout) view.findViewById(R.id.ll_login);
        mLlLogined = (LinearLayout) view.findViewById(R.id.ll_logined);
        mHeadPortrait = (CircleImageView) view.findViewById(R.id.iv_head_portrait);
        mHeadPortrait.setOnClickListener(this);
        view.findViewById(R.id.rl_card).setOnClickListener(this);
        // setUserViews dereferences userInfoBean.getData(), so it is called only once user info is
        // loaded; otherwise the login layout stays as inflated.
        if(((MainActivity) getActivity()).userInfoBean!=null){
            setUserViews();
        }
    }

    /**
     * Hides the login prompt and shows the nickname and avatar. Placeholder, fallback and error
     * all use the default head image, so a null or failing avatar URL still shows a picture.
     */
    public void setUserViews(){
        mLlLogin.setVisibility(View.GONE);
        mLlLogined.setVisibility(View.VISIBLE);
        mTvName.setText(((MainActivity) getActivity()).userInfoBean.getData().getNickname());
        Glide.with(this).load(((MainActivity) getActivity()).userInfoBean.getData().getAvatar()).apply(new RequestOptions()
                .placeholder(R.mipmap.touxiang)
                .fallback(R.mipmap.touxiang)
                .error(R.mipmap.touxiang)
                .apply(new RequestOptions().centerCrop())).into(mHeadPortrait);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("tracer","MeFragment setUserVisibleHint isVisibleToUser=" + isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Applied only when the fragment becomes visible again, so this screen gets its light
        // icons back after being shown.
        if (!hidden && getImmersionBar() != null) {
            getImmersionBar().statusBarDarkFont(false).init();
        }
        Log.d("tracer","MeFragment onHiddenChanged hidden=" + hidden);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login) {// 去登录
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }else if(id == R.id.kefu){//客服
            kefuDialog();
        }else if(id == R.id.rl_setting){//设置
            // Settings, the user center and the card pack all check the same SPUtile login flag;
            // without a login they call showTipsUserLogin instead.
            if(SPUtile.getInstence(getActivity()).isLogin()){
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
            else{
                ((BaseActivity)getActivity()).showTipsUserLogin();
            }

        }else if(id == R.id.iv_head_portrait){//用户中心
            if(SPUtile.getInstence(getActivity()).isLogin()){
                startActivity(new Intent(getActivity(), UserCenterActivity.class));
            }
            else{
                ((BaseActivity)getActivity()).showTipsUserLogin();
            }

        }else if(id == R.id.rl_card){//我的卡包
            if(SPUtile.getInstence(getActivity()).isLogin()){
                startActivity(new Intent(getActivity(), MyCardsActivity.class));
            }
            else{
                ((BaseActivity)getActivity()).showTipsUserLogin();
            }

        }
    }

    private void kefuDialog() {
        try {
            // Dismisses any dialog still open first, so repeated taps never stack dialogs.
            if (kefuDialog != null) {
                kefuDialog.dismiss();
                kefuDialog = null;
            }
            // Not cancelable, so only tv_close or tv_call can dismiss it.
            kefuDialog = new CommonDialog.Builder(getActivity())
                    .setContentView(R.layout.kefu_dialog_layout)
                    .setCancelable(false)
                    .fullWidth().fullScreen()
                    .show();
            kefuDialog.getView(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kefuDialog != null) {
                        kefuDialog.dismiss();
                        kefuDialog = null;
                    }
                }
            });
            // Dismisses the dialog before passing the kefu_number string resource to Tools.call.
            kefuDialog.getView(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (kefuDialog != null) {
                        kefuDialog.dismiss();
                        kefuDialog = null;
                    }
                    Tools.call(getActivity(),getString(R.string.kefu_number));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so views are updated directly. Only UPDATE_NICK and
     * UPDATE_PHOTO are handled; any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        int type = event.getType();
        if(type == MessageType.UPDATE_NICK.getId()){
            String nickName = event.getString();
            mTvName.setText(nickName);
        }
        else if(type == MessageType.UPDATE_PHOTO.getId()){
            String photo = event.getString();
            // Uses the same default-image options as setUserViews.
            Glide.with(this).load(photo).apply(new RequestOptions()
                    .placeholder(R.mipmap.touxiang)
                    .fallback(R.mipmap.touxiang)
                    .error(R.mipmap.touxiang)
                    .apply(new RequestOptions().centerCrop())).into(mHeadPortrait);
            Log.d("tracer","photo = " + photo);
        }
    }
}
