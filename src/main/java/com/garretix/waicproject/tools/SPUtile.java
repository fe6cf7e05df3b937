/*
 * Stores the login token, phone number and user-info JSON in one private SharedPreferences file
 * named by SP_NAME. Getters return null for keys never written. The nick and photo setters parse
 * the stored JSON with Gson, change one field, write it back and post an EventBus MessageEvent so
 * listeners can refresh. clearUserInfo blanks the three keys, asks ActivityPageManager to remove
 * its pages and opens the login screen, while isLogin judges by the user JSON alone.
 */
package com.garretix.waicproject.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garretix.waicproject.bean.UserInfoBean;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.eventbus.MessageType;
import com.garretix.waicproject.view.activity.LoginActivity;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

public class SPUtile {

    private static volatile SPUtile instence;

    private final String SP_NAME="waic";

    private final String TOKEN="token";

    private final String USER_INFO="json";

    private final String PHONE="phone";

    private Context context;

    public SPUtile(Context context){
        this.context=context;
    }

    /**
     * The first call fixes the application context; later calls ignore their argument and return
     * the same instance.
     */
    public static synchronized SPUtile getInstence(Context context){
        synchronized(SPUtile.class){
            if(instence==null){
                // The application context is kept rather than the caller's, so the static instance
                // does not hold on to an Activity.
                instence=new SPUtile(context.getApplicationContext());
            }
        }
        return instence;
    }

    public void setToken(String token){
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfoSharedPreferences.edit();
        edit.putString(TOKEN, token);
        // apply() writes to disk asynchronously, but the new value is visible to getToken
        // immediately.
        edit.apply();
    }

    public String getToken(){
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return userInfoSharedPreferences.getString(TOKEN, null);
    }

    public void setUserInfoJson(String json){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_INFO, json);
        editor.apply();
    }

    public String getUserInfoJson(){
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(USER_INFO, null);
    }

    /**
     * Returns null when nothing or an empty string is stored, as after clearUserInfo; otherwise it
     * parses a fresh UserInfoBean on every call.
     */
    public UserInfoBean getUsreInfoBean(){
        if(!TextUtils.isEmpty(getUserInfoJson())){
            Gson gson=new Gson();
            UserInfoBean userInfoBean=gson.fromJson(getUserInfoJson(),UserInfoBean.class);
            return userInfoBean;
        }else {
            return null;
        }
    }

    public void setPhone(String phone){
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfoSharedPreferences.edit();
        edit.putString(PHONE, phone);
        edit.apply();
    }

    public String getPhone(){
        SharedPreferences userInfoSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return userInfoSharedPreferences.getString(PHONE, null);
    }

    /**
     * Expects a stored user JSON with a data part, and rewrites the whole JSON after changing only
     * the nickname.
     */
    public void setUserNick(String nick){
        String json = getUserInfoJson();
        Gson gson=new Gson();
        UserInfoBean model = gson.fromJson(json, UserInfoBean.class);
        model.getData().setNickname(nick);
        json=gson.toJson(model);
        setUserInfoJson(json);
        MessageEvent messageEvent=new MessageEvent();
        messageEvent.setType(MessageType.UPDATE_NICK.getId());
        messageEvent.setString(nick);
        // The event carries type UPDATE_NICK and the new nickname, so screens showing the name can
        // update without re-reading preferences.
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Same read-modify-write as setUserNick, but for the avatar, posted with type UPDATE_PHOTO.
     */
    public void setUserPhoto(String photo){
        String json = getUserInfoJson();
        Gson gson=new Gson();
        UserInfoBean model = gson.fromJson(json, UserInfoBean.class);
        model.getData().setAvatar(photo);
        json=gson.toJson(model);
        setUserInfoJson(json);
        MessageEvent messageEvent=new MessageEvent();
        messageEvent.setType(MessageType.UPDATE_PHOTO.getId());
        messageEvent.setString(photo);
        EventBus.getDefault().post(messageEvent);
    }

    /**
     * Logs out by writing empty strings instead of removing keys, so the getters then return ""
     * rather than null and isLogin becomes false.
     */
    public void clearUserInfo(Activity activity){
        setToken("");
        setUserInfoJson("");
        setPhone("");
        ActivityPageManager.getInstance().removeAll();
        activity.startActivity(new Intent(activity,LoginActivity.class));
        // The calling activity is finished only after LoginActivity has been started from it.
        activity.finish();
    }
    /**
     * Only the user JSON is checked; a stored token by itself does not count as logged in.
     */
    public boolean isLogin(){
        boolean login=false;
        if (!TextUtils.isEmpty(getUserInfoJson())) {
            login=true;
        }
        return login;
    }

}
