/*
 * Wraps one asset record read from a JSON object. The private constructor, reached through
 * fromJSONObject, copies each field out of the JSON, and the getters expose them, with numeric
 * fields returned as strings. A field that fails to parse is logged and left at its default.
 * getLocalAbsolutePath names the local file after contentId plus the key's extension, and
 * downloadContentToLocalPath hands resourceUrl to DownloadManager2 and relays its callbacks.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import cn.garretix.navi.occlient.net.AsyncCallback;
import cn.garretix.navi.occlient.net.DownloadManager2;

import org.json.JSONObject;


public class OCARAsset {
    private String resourceUrl;
    private long created ;
    private String contentId ;
    private String fileType ;
    private long modified ;
    private long fileSize ;
    private String key ;
    private boolean active ;

    /**
     * Kept whole so getJsonObject and toString can return the record as received.
     */
    private JSONObject json=null;


    private OCARAsset(JSONObject json) {
        this.json = json;
        // These asserts run only when assertions are enabled; otherwise a missing key is caught by
        // the matching try block below.
        assert (json.has("resourceUrl"));
        assert (json.has("created"));
        assert (json.has("contentId"));
        assert (json.has("fileType"));
        assert (json.has("modified"));
        assert (json.has("fileSize"));
        assert (json.has("key"));
        assert (json.has("active"));

        try {
            this.resourceUrl = json.getString("resourceUrl");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","resourceUrl字段解析错误-完整json:"+json.toString());
        }

        try {
            this.created = json.getLong("created");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","created 字段解析错误-完整json:"+json.toString());
        }

        try {
            this.modified = json.getLong("modified");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","modified 字段解析错误-完整json:"+json.toString());
        }

        try {
            this.contentId = json.getString("contentId");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","contentId 字段解析错误-完整json:"+json.toString());
        }

        try {
            this.fileType = json.getString("fileType");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","fileType 字段解析错误-完整json:"+json.toString());
        }

        try {
            this.fileSize =json.getLong("fileSize");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","fileSize 字段解析错误-完整json:"+json.toString());
        }

        try {
            this.key = json.getString("key");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","key 字段解析错误-完整json:"+json.toString());
        }

        try {
            // active must be the string "1" or "0"; with assertions disabled, any other value
            // gives false.
            this.active = OCUtil.getInstent().convertToBooleanFromString(json.getString("active"));
        }  catch (Exception e) {
            e.printStackTrace();
            Log.e("OCARAsset","active 字段解析错误-完整json:"+json.toString());
        }


    }

    /** 5. 获取完整 json*/
    public JSONObject getJsonObject() {
        return json;
    }

    public String getResourceUrl() {return resourceUrl;}
    /**
     * created, modified and fileSize come back as decimal strings, "0" when parsing failed.
     */
    public String getCreated() {return ""+created;}
    public String getModified() {return ""+modified;}
    public String getContentId() {return contentId;}
    public String getFileType() {return fileType;}
    public String getFileSize() {return ""+fileSize;}
    public String getKey() {return key;}
    public boolean isActive() {return active;}


    @Override
    public String toString() {
        return json.toString();
    }


    public static OCARAsset fromJSONObject(JSONObject json) {
        return new OCARAsset(json);
    }

    public  boolean isValid(){
        // Always true, so the assert in getLocalAbsolutePath never fails.
        return true;
    }


    /** 获取资源的本地存放路径，基于ContentId*/
    public String getLocalAbsolutePath() {
        assert isValid();
        // Step 1: Get contentId
        String contentId = this.getContentId();
        // Step 2: Get suffix from key if posiable
        if(key.contains(".")){
            String[] suffixStrings = key.split("\\.");
            String suffix = suffixStrings[suffixStrings.length -1];
            contentId = contentId.concat(".").concat(suffix);
        }
        // Step 3: Get File Fully-Qualified Path
        String localAbsoluteUrl = DownloadManager2.getLocalPath(contentId);
        return localAbsoluteUrl;
    }

    public void downloadContentToLocalPath(String localPath, boolean forceIgnoreCache, final AsyncCallback<String> callback) {
        // Each outcome is forwarded unchanged to callback, and forceIgnoreCache is passed through
        // as given.
        DownloadManager2.download(this.getResourceUrl(), localPath, forceIgnoreCache, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String savePath) {
                // Checked only with assertions enabled; otherwise a differing savePath is still
                // reported as success.
                assert (localPath.equals(savePath));
                callback.onSuccess(savePath);
            }
            @Override
            public void onFail(Throwable tr) {
                callback.onFail(tr);
            }

            @Override
            public void onProgress(String key, float progress) {
                callback.onProgress(key, progress);
            }
        });
    }



}
