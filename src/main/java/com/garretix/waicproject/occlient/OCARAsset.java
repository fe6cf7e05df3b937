/*
 * Wraps one JSON object describing a downloadable asset. The private constructor keeps the object
 * and copies eight known keys into typed fields. Each key is read on its own, so a missing or
 * unreadable key only logs, and that field keeps its Java default (null, 0 or false).
 * fromJSONObject is the entry point and returns null when isValid rejects the object. The
 * contentId gives the local file path through Downloader, and resourceUrl is the source passed to
 * Downloader.download, whose callbacks reach the caller unchanged.
 */
package com.garretix.waicproject.occlient;

import android.util.Log;

import com.garretix.waicproject.occlient.net.AsyncCallback;
import com.garretix.waicproject.occlient.net.Downloader;
import com.garretix.waicproject.tools.LogUtile;

import org.json.JSONObject;

public class OCARAsset {

    /**
     * Returns the very object given to fromJSONObject, so changes made through it also change what
     * toString prints; the parsed fields are not refreshed.
     */
    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Held so toString and getJsonObject can expose the full input, including keys this class does
     * not parse.
     */
    private JSONObject jsonObject = null;

    private String resourceUrl;
    private long created;
    private long modified;
    private String contentId;
    private String fileType;
    private long fileSize;
    private String key;
    private boolean active;

    private static final String TAG = "OCARAsset";

    /**
     * Reachable only through fromJSONObject; jsonObject must be non-null, because parseJSONObject
     * calls has on it first.
     */
    private OCARAsset(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        parseJSONObject(jsonObject);
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    /**
     * The long is turned into a decimal string: a missing or unreadable created gives "0", and
     * 1500000000000 gives "1500000000000".
     */
    public String getCreated() {
        return ""+created;
    }

    public String getModified() {
        return ""+modified;
    }

    public String getContentId() {
        return contentId;
    }

    public String getFileType() {
        return fileType;
    }

    public String getFileSize() {
        return ""+fileSize;
    }

    public String getKey() {
        return key;
    }

    public boolean isActive() {
        return active;
    }


    @Override
    public String toString() {
        return this.jsonObject.toString();
    }

    /**
     * Builds the asset and returns it when isValid accepts it, otherwise null, so callers must
     * check for null.
     */
    public static OCARAsset fromJSONObject(JSONObject jsonObject) {
        OCARAsset arAsset = new OCARAsset(jsonObject);
        if (arAsset.isValid()) return arAsset;
        else return null;
    }

    public boolean isValid() {
        return true;
    }

    private void parseJSONObject(JSONObject jsonObject) {
        // Every key is handled the same way: a missing key logs at debug level, and a value that
        // cannot be read logs the whole JSON at error level. In both cases the field keeps its
        // default and parsing moves on to the next key.
        if (jsonObject.has("resourceUrl")) {
            try {
                resourceUrl = jsonObject.getString("resourceUrl");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"resourceUrl字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 resourceUrl 字段");
        }

        if (jsonObject.has("created")) {
            try {
                // getLong throws for a value that cannot be read as a long; the catch then leaves
                // created at 0.
                created = jsonObject.getLong("created");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"created 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 created 字段");
        }

        if (jsonObject.has("modified")) {
            try {
                modified = jsonObject.getLong("modified");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"modified 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 modified 字段");
        }

        if (jsonObject.has("contentId")) {
            try {
                contentId = jsonObject.getString("contentId");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"contentId 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 contentId 字段");
        }

        if (jsonObject.has("fileType")) {
            try {
                fileType = jsonObject.getString("fileType");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"fileType 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 fileType 字段");
        }

        if (jsonObject.has("fileSize")) {
            try {
                fileSize = jsonObject.getLong("fileSize");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"fileSize 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 fileSize 字段");
        }

        if (jsonObject.has("key")) {
            try {
                this.key = jsonObject.getString("key");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"key 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 key 字段");
        }

        if (jsonObject.has("active")) {
            try {
                // active arrives as a string and OCUtil turns it into a boolean; any exception
                // leaves it false.
                active = OCUtil.getInstent().convertToBooleanFromString(jsonObject.getString("active"));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"active 字段解析错误-完整json:"+jsonObject.toString());
            }
        } else {
            LogUtile.d(TAG,"json没有 active 字段");
        }
    }

    /**
     * 获取该资源的本地绝对路径
     */
    public String getLocalAbsolutePath(){
        // The path is derived from contentId alone by Downloader; a null contentId is passed on as
        // is.
        String contentId = this.getContentId();
        return Downloader.fullPathForAssetFile(contentId);
    }

    /**
     * 下载资源文件，并设置下载路径
     * @param finalDst  下载目标路径
     */
    public void downloadContentToLocalPath(String finalDst,boolean overwriteMode, final AsyncCallback<String> asyncCallback) {
        // The source is resourceUrl, which is null if the JSON lacked that key or it failed to
        // parse.
        String url = this.getResourceUrl();
        // The inner callback forwards success, failure and progress to asyncCallback unchanged, so
        // asyncCallback must be non-null.
        Downloader.download(url, finalDst, overwriteMode, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String path) {
                asyncCallback.onSuccess(path);
            }

            @Override
            public void onFail(Throwable throwable) {
                asyncCallback.onFail(throwable);
            }

            @Override
            public void onProgress(String path, float progress) {
                asyncCallback.onProgress(path,progress);
            }
        });

    }
}
