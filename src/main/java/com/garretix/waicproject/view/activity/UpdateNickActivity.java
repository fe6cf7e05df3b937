/*
 * Lets the user edit their nickname. The current nick arrives as the "nick" intent extra and
 * prefills the field, and the title bar's right-hand text acts as the save action. A valid entry
 * is POSTed as a JSON body to the nickname endpoint, with token and mobile data appended to the
 * URL by NetAPI. On code 200 the new nick is saved in SPUtile and the screen closes; otherwise the
 * server message is shown.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import okhttp3.RequestBody;

public class UpdateNickActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText;
    private TextView mTvNickError;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick);
        // Status bar text is set to dark once at creation.
        if (immersionBar != null) {
            immersionBar.statusBarDarkFont(true).init();
        }
        Intent i = getIntent();
        String nick = i.getStringExtra("nick");
        CustomTitleBarLayout titleBarLayout = findViewById(R.id.title);
        titleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getTvTitle().setText(getString(R.string.update_nick));
        titleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        titleBarLayout.getIvLeftIcon().setOnClickListener(this);
        titleBarLayout.getTvRight().setVisibility(View.VISIBLE);
        titleBarLayout.getTvRight().setOnClickListener(this);
        titleBarLayout.getTvRight().setTextColor(getResources().getColor(R.color.FF2898FF));

        editText = (EditText)findViewById(R.id.edit_nick);
        editText.setText(nick);
        findViewById(R.id.m_iv_clear).setOnClickListener(this);
        mTvNickError = (TextView)findViewById(R.id.m_tv_nick_error);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_iv_left_icon) {
            finish();
        } else if (id == R.id.m_tv_right) {
            Tools.hindSoftKeyBord(this, editText);
            // Length counts UTF-16 chars, so 12 Chinese characters pass while 13 characters of any
            // kind show the error text and send nothing.
            if (editText.getText().toString().length()>12){
                mTvNickError.setVisibility(View.VISIBLE);
            }else {
                saveNickToService();
            }
        } else if (id == R.id.m_iv_clear) {
            // Clearing only empties the field; an empty nickname is refused later in
            // saveNickToService with a toast.
            editText.setText("");

        }
    }

    private void saveNickToService() {
        String nick=editText.getText().toString();
        // An empty field shows a toast and returns before showLoading, so no loading state is left
        // open.
        if(TextUtils.isEmpty(nick)){
            Toast.makeText(this, "请输入新昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();

        // NetAPI.getTokenAndMobile supplies the suffix that identifies the user; the nickname
        // itself goes only in the body.
        String url ="https://api.example/api.php/accounts/profile/setNickname"+NetAPI.getTokenAndMobile(this);
        PostRequest postRequest = OkGo.<String>post(url).tag(url);
        urlTags.add(url);
        // build the body with Gson so the nickname is escaped properly
        JsonObject body = new JsonObject();
        body.addProperty("nickname", nick);
        postRequest.upRequestBody(RequestBody.create(NetAPI.JSON, body.toString()));
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
               CodeAndMessageBean jsonCodeAndMessage = Tools.getJsonCodeAndMessage(json);
                Log.d("appdebug", "code="+jsonCodeAndMessage.getCode());
                // The loading indicator is hidden on this path before the local nick is updated
                // and the screen closes.
                if(jsonCodeAndMessage.getCode()==200){
                    hindLoading();
                    // The stored nick is updated only after the server accepts it, so the local
                    // copy matches what the server holds.
                    SPUtile.getInstence(UpdateNickActivity.this).setUserNick(nick);
                    finish();
                }else {
                    netError(jsonCodeAndMessage.getMsg());
                    // Code 40002 also clears the stored user info after the error message is
                    // shown.
                    if(jsonCodeAndMessage.getCode()==40002){
                        SPUtile.getInstence(UpdateNickActivity.this).clearUserInfo(UpdateNickActivity.this);

                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Shows the error body when one exists, otherwise a fixed generic message.
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String body = response.body().toString();
                    netError(body);
                } else {
                    netError("请求异常");
                }
            }
        });
    }
}
