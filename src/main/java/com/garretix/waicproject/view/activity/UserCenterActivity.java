/*
 * Shows the signed-in user's nickname, phone and avatar, read once from stored preferences, and
 * lets the user change the avatar or open the nickname editor. An avatar change runs in steps: a
 * bottom dialog offers the gallery or the camera, each behind a storage permission check, then
 * onActivityResult sends the chosen image to the cropping activity, and the cropped result is
 * decoded and shown in the circle view. tempFile is shared by gotoCamera, onSaveInstanceState,
 * onCreate and onActivityResult, so the camera output path survives the activity being recreated
 * while the camera app is open. A changed nickname arrives as an UPDATE_NICK message event and
 * replaces the name label.
 */
package com.garretix.waicproject.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.UserInfoBean;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.eventbus.MessageType;
import com.garretix.waicproject.tools.Configure;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.garretix.waicproject.view.weight.CircleImageView;

import java.io.File;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

   /**
    * Filled by Glide from the stored avatar URL, and later replaced by the cropped bitmap.
    */
   private CircleImageView circleImageView;
   private TextView tvName;
   private TextView tvAccountNumber;
   /**
    * Loaded once in onCreate; when null, nothing is stored and the views keep their layout
    * defaults.
    */
   private UserInfoBean usreInfoBean;
   private CommonDialog headPhotoDialog;

   /**
    * Set in gotoCamera just before the camera starts, restored in onCreate from saved state, and
    * read when REQUEST_CAPTURE returns.
    */
   private File tempFile; //相机拍照照片保存路径

   //权限请求码
   private final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103; //读取外部存储
   private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104; //写入外部存储

   /**
    * These three codes route results in onActivityResult, so each must stay distinct.
    */
   private final int REQUEST_CAPTURE = 100; //相机拍照
   private final int REQUEST_PICK = 101; //图库
   private final int REQUEST_CROP_PHOTO = 102; //裁剪

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Restored before anything else, so a recreated activity still knows where the camera wrote
      // its photo; onSaveInstanceState stores it under the same "tempFile" key.
      if (savedInstanceState != null && savedInstanceState.getString("tempFile") != null)
         tempFile = new File(savedInstanceState.getString("tempFile"));
      setContentView(R.layout.activity_user_center);
      CustomTitleBarLayout title = findViewById(R.id.title);
      title.getTvTitle().setVisibility(View.VISIBLE);
      title.getTvTitle().setText(getString(R.string.user_center));
      title.getIvLeftIcon().setVisibility(View.VISIBLE);
      title.getIvLeftIcon().setOnClickListener(this);

      findViewById(R.id.rl_head_photo).setOnClickListener(this);
      findViewById(R.id.rl_nick).setOnClickListener(this);
      findViewById(R.id.rl_account_number).setOnClickListener(this);
      circleImageView = findViewById(R.id.head_photo);
      tvName = findViewById(R.id.tv_name);
      tvAccountNumber = findViewById(R.id.tv_account_number);

      usreInfoBean = SPUtile.getInstence(this).getUsreInfoBean();
      if (usreInfoBean != null) {
         setUserInfoView();
      }


   }

   private void setUserInfoView() {
      // Nickname and phone replace the label text only when non-empty; otherwise the layout's text
      // stays.
      if (usreInfoBean.getData() != null) {
         String nickname = usreInfoBean.getData().getNickname();
         if (!nickname.isEmpty())
            tvName.setText(nickname);
         String phone = usreInfoBean.getData().getMobile();
         if (!phone.isEmpty())
            tvAccountNumber.setText(phone);
         String userIcon = usreInfoBean.getData().getAvatar();

         // The same drawable serves as the placeholder while loading, when the URL is null and
         // when loading fails, so the avatar view is never left blank.
         Glide.with(this)
                 .load(userIcon)
                 .apply(new RequestOptions()
                         .placeholder(R.mipmap.touxiang) //占位图
                         .fallback(R.mipmap.touxiang)  //url为空
                         .error(R.mipmap.touxiang) //url不能访问
                         .apply(new RequestOptions().centerCrop())) //图片裁剪
                 .into(circleImageView);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // immersionBar comes from BaseActivity and may be null; it is set up again on each resume so
      // the dark status bar font returns after other screens.
      if (immersionBar != null)
         immersionBar.statusBarDarkFont(true).init();
   }



   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.m_iv_left_icon:
            finish();
            break;
         case R.id.rl_head_photo:
            showHeadPhotoDialog();
            break;
         case R.id.rl_nick:
            Intent intent = new Intent(this, UpdateNickActivity.class);
            // The current label text is sent as "nick" only when profile data exists; a changed
            // nickname comes back through onMessageEvent, not through an activity result.
            if (usreInfoBean != null && usreInfoBean.getData() != null)
               intent.putExtra("nick", tvName.getText().toString());
            startActivity(intent);
            break;
      }
   }


   //显示头像修改框
   private void showHeadPhotoDialog() {
      try {
         // Any earlier dialog is closed first, so headPhotoDialog only ever refers to the dialog
         // on screen; with setCancelable(false), only its buttons close it.
         dismissHeadPhotoDialog();
         headPhotoDialog = new CommonDialog.Builder(this)
                 .setContentView(R.layout.head_photo_dialog_layout)
                 .setCancelable(false)
                 .fullWidth()
                 .alignBottom(true)
                 .show();
         headPhotoDialog.getView(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismissHeadPhotoDialog();
            }
         });
         headPhotoDialog.getView(R.id.my_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // When the read permission is missing, it is only requested here; the gallery opens
               // only if the permission is already granted.
               dismissHeadPhotoDialog();
               //打开图库选择照片
               if (ContextCompat.checkSelfPermission(UserCenterActivity.this,
                       Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                  ActivityCompat.requestPermissions(UserCenterActivity.this,
                          new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                          READ_EXTERNAL_STORAGE_REQUEST_CODE);
               } else {
                  gotoPhoto();
               }

            }
         });
         headPhotoDialog.getView(R.id.tack_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The camera path checks write permission, since the camera writes its photo into
               // tempFile.
               dismissHeadPhotoDialog();
               //打开相机
               if (ContextCompat.checkSelfPermission(UserCenterActivity.this,
                       Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                  ActivityCompat.requestPermissions(UserCenterActivity.this,
                          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                          WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
               } else {
                  gotoCamera();
               }
            }
         });
      } catch (Exception e) {
         // A failure while building the dialog is printed and swallowed, and no dialog is shown.
         e.printStackTrace();
      }
   }

   //隐藏显示头部修改框
   private void dismissHeadPhotoDialog() {
      if (headPhotoDialog != null) {
         headPhotoDialog.dismiss();
         // Cleared after dismissing, so repeated calls do nothing.
         headPhotoDialog = null;
      }
   }

   //打开图库
   private void gotoPhoto() {
      // The chosen image comes back under REQUEST_PICK as a content Uri in the result intent.
      Log.d("evan", "*****************打开图库********************");
      // 激活系统图库，选择一张图片
      startActivityForResult(
              Intent.createChooser(
                      new Intent(Intent.ACTION_PICK,
                              MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "请选择图片"), REQUEST_PICK);
   }

   //打开相机
   private void gotoCamera() {
      Log.d("evan", "*****************打开相机********************");
      // A fresh file name comes from the current time in milliseconds, e.g. 1234 gives "1234.jpg",
      // in the directory that Tools.checkDirPath returns for Configure.PHOTO_SAVE_PATH.
      tempFile = new File(Tools.checkDirPath(Configure.PHOTO_SAVE_PATH), System.currentTimeMillis() + ".jpg");

      //跳转到照相
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION); // 授予相机写入权限
         Uri uri = FileProvider.getUriForFile(this, "com.garretix.waicproject.provider", tempFile);
         intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      } else {
         Uri uri = Uri.fromFile(tempFile);
         intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      }
      startActivityForResult(intent, REQUEST_CAPTURE);
   }


   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saved only once the camera has been launched.
      if (tempFile != null)
         outState.putString("tempFile", tempFile.getAbsolutePath());
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Any result other than RESULT_OK, such as the user cancelling, leaves everything unchanged.
      switch (requestCode) {
         case REQUEST_CAPTURE: //调用相机后返回
            // The camera writes to the EXTRA_OUTPUT file and may return no data, so the Uri is
            // built from tempFile instead of from data.
            if (resultCode == RESULT_OK) {
               //用相机返回的照片去调用裁剪
               Uri uri = Uri.fromFile(tempFile);
               gotoClipActivity(uri);
            }
            break;
         case REQUEST_PICK:  //调用图库后返回
            if (resultCode == RESULT_OK) {
               //用图库返回的照片去调用裁剪
               Uri uri = data.getData();
               // A null Uri from the gallery is ignored by gotoClipActivity.
               gotoClipActivity(uri);
            }
            break;
         case REQUEST_CROP_PHOTO:  //调用剪切后返回
            if (resultCode == RESULT_OK) {
               //获取裁剪后的图片，并显示出来
               Uri uri = data.getData();
               // With no Uri from the cropper, the avatar stays as it was.
               if (uri == null)
                  return;

               //根据Uri获取文件路径并转换成Bitmap
               String realPathFromUri = Tools.getRealFilePathFromUri(getApplicationContext(),
                       uri);
               // The content Uri is turned into a file path by Tools and decoded into a Bitmap;
               // the result only changes the avatar shown on screen.
               Bitmap bitmap = BitmapFactory.decodeFile(realPathFromUri);
               circleImageView.setImageBitmap(bitmap); //显示剪切好的照片
            }
            break;
      }

   }

   // 跳转裁剪
   public void gotoClipActivity(Uri uri) {
      // With a null Uri, nothing is launched; otherwise the cropper gets the source image as
      // intent data and replies under REQUEST_CROP_PHOTO.
      if (uri == null) {
         return;
      }
      Intent intent = new Intent();
      intent.setClass(this, ClipImageActivity.class);
      intent.setData(uri);
      startActivityForResult(intent, REQUEST_CROP_PHOTO);
   }


   @Override
   public void onMessageEvent(MessageEvent event) {
      // Only UPDATE_NICK events are handled; their string is the new nickname.
      if (event.getType() == MessageType.UPDATE_NICK.getId()) {
         String data = event.getString();
         tvName.setText(data);
      }
   }
}
