/*
 * Wraps one JSON object describing a recognition target image. The ImageIsUrl flag given to
 * fromJSONObject decides how the image key is read: as text into imageUrl, or Base64-decoded into
 * image bytes. Parsing sets only one of the two. Other keys are parsed one by one, and a missing
 * or unreadable key only logs and keeps its default. The image bytes can be filled later by
 * loadLocalImageFile, which reads the file at the path Downloader derives from targetId. That file
 * appears only if downloadContentToLocalPath was given that same path.
 */
package com.garretix.waicproject.occlient;

import android.util.Base64;
import android.util.Log;

import com.garretix.waicproject.occlient.net.AsyncCallback;
import com.garretix.waicproject.occlient.net.Downloader;
import com.garretix.waicproject.tools.LogUtile;

import org.json.JSONObject;

public class OCARTarget {


    private JSONObject jsonObject = null;

    private String name;
    private long created;
    private int grade;
    /**
     * Filled either by Base64-decoding the image key when ImageIsUrl is false, or later by
     * loadLocalImageFile.
     */
    private byte[] image;
    /**
     * Set from the image key only when ImageIsUrl is true; otherwise it stays null.
     */
    private String imageUrl;
    private String targetId;
    private long modified;
    private String meta;
    private boolean active;
    private String type;
    /**
     * Kept as the string taken from the JSON, not parsed into a number.
     */
    private String size;
    private static final String TAG = "OCARTarget";

    /**
     * ImageIsUrl selects how the image key is read; jsonObject must be non-null.
     */
    private OCARTarget(JSONObject jsonObject, boolean ImageIsUrl) {
        this.jsonObject = jsonObject;
        parseJSONObject(jsonObject, ImageIsUrl);
    }

    public String getName() {
        return name;
    }

    public String getCreated() {
        return ""+created;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * Returns the internal array itself, so changes made by the caller change this target's image.
     */
    public byte[] getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getModified() {
        return ""+modified;
    }

    public String getMeta() {
        return meta;
    }

    public boolean isActive() {
        return active;
    }

    public String getType() {
        return type;
    }

    public String getSize() {
        return size;
    }

    @Override
    public String toString() {
        return this.jsonObject.toString();
    }

    /**
     * Returns null when isValid rejects the target; the flag is passed straight through to
     * parsing.
     */
    public static OCARTarget fromJSONObject(JSONObject jsonObject, boolean ImageIsUrl) {
        OCARTarget arTarget = new OCARTarget(jsonObject, ImageIsUrl);
        if (arTarget.isValid()) return arTarget;
        else return null;
    }

    private boolean isValid() {
        return true;
    }

    private void parseJSONObject(JSONObject jsonObject, boolean ImageIsUrl) {

        if (jsonObject.has("name")) {
            try {
                name = jsonObject.getString("name");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","name 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 name 字段");
        }

        if (jsonObject.has("created")) {
            try {
                created = jsonObject.getLong("created");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","created 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 created 字段");
        }

        if (jsonObject.has("grade")) {
            try {
                // getInt throws for a value that cannot be read as an int, and grade then stays 0.
                grade = jsonObject.getInt("grade");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","grade 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 grade 字段");
        }

        if (jsonObject.has("image")) {
            try {
                // With ImageIsUrl true the value is kept as text in imageUrl. Otherwise it is
                // Base64-decoded into image, and a decode failure throws IllegalArgumentException.
                // The catch below handles it and leaves image null.
                if(ImageIsUrl){
                    imageUrl = jsonObject.getString("image");
                }else{
                    image = Base64.decode(jsonObject.getString("image"),Base64.DEFAULT);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The message names imageUrl in both branches, including a failed Base64 decode.
                Log.e("OCARTarget:","imageUrl 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 imageUrl 字段");
        }

        if (jsonObject.has("targetId")) {
            try {
                targetId = jsonObject.getString("targetId");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","targetId 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 targetId 字段");
        }

        if (jsonObject.has("modified")) {
            try {
                modified = jsonObject.getLong("modified");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","modified 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 modified 字段");
        }

        if (jsonObject.has("meta")) {
            try {
                meta = jsonObject.getString("meta");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","meta 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 meta 字段");
        }

        if (jsonObject.has("active")) {
            try {
                // active arrives as a string and OCUtil turns it into a boolean; any exception
                // leaves it false.
                active = OCUtil.getInstent().convertToBooleanFromString(jsonObject.getString("active"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","active 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 active 字段");
        }

        if (jsonObject.has("type")) {
            try {
                type = jsonObject.getString("type");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","type 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 type 字段");
        }

        if (jsonObject.has("size")) {
            try {
                size = jsonObject.getString("size");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("OCARTarget:","size 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 size 字段");
        }
    }

    /**
     * True only when parsing took the URL branch and the image value was read.
     */
    private boolean imageIsUrl(){
        return imageUrl!=null;
    }


    /**
     * 获取识别图的本地绝对路径
     */
    public String getLocalAbsolutePath(){

        // The path is derived from targetId alone by Downloader.
        String targetId = this.getTargetId();
        return Downloader.fullPathForTargetFile(targetId);
    }

    /**
     * 下载识别图文件，并设置下载路径
     */
    public void downloadContentToLocalPath(String theARTargetLocalAbsolutePath, boolean overwriteModeFreeSpace, final AsyncCallback<String>asyncCallback) {
        // getImageUrl is null when the target was parsed with ImageIsUrl false, so in that mode
        // the download has no remote source.
        String theARTargetRemoteAbsolutePath = this.getImageUrl();
        // Each callback is forwarded to asyncCallback unchanged, so asyncCallback must be
        // non-null.
        Downloader.download(theARTargetRemoteAbsolutePath, theARTargetLocalAbsolutePath, overwriteModeFreeSpace, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String s) {
                asyncCallback.onSuccess(s);
            }

            @Override
            public void onFail(Throwable throwable) {
                asyncCallback.onFail(throwable);
            }

            @Override
            public void onProgress(String s, float v) {
                asyncCallback.onProgress(s,v);
            }
        });
    }

    public void loadLocalImageFile() {

        // Reads from getLocalAbsolutePath, so it finds a downloaded file only if
        // downloadContentToLocalPath was given that same path.
        String theARTargetLocalAbsolutePath = this.getLocalAbsolutePath();

        // Replaces any bytes set by Base64 parsing with whatever OCUtil returns for the file.
        this.image = OCUtil.getInstent().readFileContentAsBytes(theARTargetLocalAbsolutePath);


    }
}
