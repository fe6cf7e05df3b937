/*
 * Lets the user crop an image passed in as the launching intent's data, writes the crop as a JPEG
 * in the app cache, uploads that file as the new avatar, and hands the local file Uri back to the
 * caller. onCreate wires the title bar and loads the source image into the crop view. Tapping the
 * right-hand title text runs generateUriAndReturn, which writes the file and then calls
 * uploadPhoto. The fields file and mSaveUri are set in that write step and read later by the
 * upload request and its success callback. A server code of 200 saves the returned avatar and
 * finishes with RESULT_OK.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.bean.UserPhotoBean;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.weight.ClipViewLayout;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改头像切图
 */
public class ClipImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Crop view whose clip() yields the cropped Bitmap, or null when nothing can be produced.
     */
    private ClipViewLayout mClipViewLayout;
    private Uri mSaveUri;
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);
        CustomTitleBarLayout title = findViewById(R.id.title);
        title.getIvLeftIcon().setVisibility(View.VISIBLE);
        title.getIvLeftIcon().setOnClickListener(this);
        title.getTvTitle().setText("修改图片");
        title.getTvTitle().setVisibility(View.VISIBLE);
        title.getTvRight().setVisibility(View.VISIBLE);
        title.getTvRight().setOnClickListener(this);
        title.getTvRight().setTextColor(getResources().getColor(R.color.FF007AFF));
        mClipViewLayout = findViewById(R.id.m_clip_view_layout);
        // The caller must put the source image Uri in the intent's data, because that Uri is the
        // only input this screen reads.
        mClipViewLayout.setImageSrc(getIntent().getData());

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (immersionBar != null) {
            // immersionBar belongs to BaseActivity and may be null, so the dark status-bar font is
            // reapplied on each resume only when it exists.
            immersionBar.statusBarDarkFont(true).init();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back icon finishes without calling setResult, so the caller receives
            // RESULT_CANCELED.
            case R.id.m_iv_left_icon:
                finish();
                break;
            case R.id.m_tv_right:
                generateUriAndReturn();
                break;

        }
    }

    /**
     * 生成裁剪后的Uri
     */
    private void generateUriAndReturn() {
        // When clip() returns null, nothing is written or uploaded and the screen stays open.
        Bitmap cropped = mClipViewLayout.clip();
        if (cropped == null) {
            Log.e("android", "zoomedCropBitmap == null");
            return;
        }

        // 裁剪后的图像的绝对路径
        file = new File(getCacheDir(), "cropped_" +
                System.currentTimeMillis() + ".jpg");
        mSaveUri = Uri.fromFile(file);
        if (mSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(mSaveUri);
                if (outputStream != null) {
                    // Quality 100 is the highest JPEG quality, which keeps the uploaded avatar as
                    // close to the crop as possible.
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e("android", "Cannot open file: " + mSaveUri, ex);
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This existence check only logs the path, and the upload below runs either way.
            File savedFile = new File(mSaveUri.getPath());
            if (savedFile.exists()) {
                Log.d("appdev", "file path=" + mSaveUri.getPath());
            }
            // The upload starts only after the stream is closed, so the multipart body reads the
            // complete file.
            uploadPhoto();
        }

    }

    private void uploadPhoto() {
        showLoading();
        // The token and mobile query part from NetAPI is appended to the endpoint.
        String url = "https://api.example/api.php/accounts/profile/setAvatar" + NetAPI.getTokenAndMobile(this);
        PostRequest<String> stringPostRequest = OkGo.<String>post(url).tag(url);
        // The URL doubles as the request tag and is recorded in urlTags, the activity's list of
        // request tags.
        urlTags.add(url);
        List<File> fileList = new ArrayList<>();
        fileList.add(file);
        // The cropped file is sent as the multipart field "avatar".
        stringPostRequest.addFileParams("avatar", fileList);

        stringPostRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Log.d("appdev", "uploadPhoto json=" + json);
                CodeAndMessageBean codeMessage = Tools.getJsonCodeAndMessage(json);
                if (codeMessage.getCode() == 200) {
                    hindLoading();
                    Gson gson = new Gson();
                    UserPhotoBean userPhotoBean = gson.fromJson(json, UserPhotoBean.class);
                    if (userPhotoBean != null && userPhotoBean.getData() != null) {
                        // The avatar value in the server reply is stored through SPUtile, so other
                        // screens can read the new photo.
                        SPUtile.getInstence(ClipImageActivity.this).setUserPhoto(userPhotoBean.getData().getAvatar());
                    }
                    Intent intent = new Intent();
                    // The caller receives the local cropped file Uri, not the server's avatar
                    // address.
                    intent.setData(mSaveUri);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // On any code other than 200, the server message is shown and the screen stays
                    // open; code 40002 also clears the stored user info.
                    netError(codeMessage.getMsg());
                    if (codeMessage.getCode() == 40002) {
                        SPUtile.getInstence(ClipImageActivity.this).clearUserInfo(ClipImageActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // If the reply has no body, the exception message from the failed response is
                // shown instead.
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
