/*
 * Fetches preloads, start schemas and AR assets as JSON from a server and downloads AR target
 * images, keeping them in a lazily created OCCache. Each fetch builds a TreeMap of query
 * parameters, signs it with OCAuth using the access key and secret, appends it to the URL and
 * loads the JSON asynchronously. On a response with an OK status the parsed result is stored in
 * the cache when its modified value changed and then returned; on any other status the cached copy
 * for the same id is returned if present, otherwise the caller gets a failure. Transport failures
 * and progress reports pass straight to the caller's callback with no cache fallback.
 */
package com.garretix.waicproject.occlient;

import com.garretix.waicproject.occlient.net.AsyncCallback;
import com.garretix.waicproject.occlient.net.Downloader;
import com.garretix.waicproject.occlient.net.JsonLoader;
import com.garretix.waicproject.tools.LogUtile;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONObject;

public class OCClient {
    private String TAG = "OCClient";
    /**
     * Request paths are appended directly: preload and schema paths have no leading slash, so for
     * them the address must end with one, e.g. "api/" plus "startschema/" plus "s1" gives
     * "api/startschema/s1".
     */
    private String baseUrl = "";

    private String key = "";
    private String secret = "";

    private OCCache cache = null;

    /**
     * The cache is created on first use, which reads the index file from disk once.
     */
    public OCCache getCache() {
        if (cache == null) {
            cache = new OCCache();
        }
        return cache;
    }

    public void setServerAddress(String address) {
        baseUrl = address;
    }

    // 设置AccessKey和SecretKey
    public void setServerAccessKey(String accessKey, String secretKey) {
        key = accessKey;
        secret = secretKey;
    }

    // 清除缓存
    public void clearCache() {
        // The cache index is cleared first, then the downloaded asset and target directories are
        // removed from disk.
        getCache().clearCache();

        // full AR asset library assets
        OCUtil.getInstent().deleteQuietly(Downloader.assetsFullPath());

        // assets from ar target list
        OCUtil.getInstent().deleteQuietly(Downloader.targetsFullPath());
    }

    // 预加载预加载信息
    public void preloadForStartSchema(final String startSchemaID, final AsyncCallback<OCPreload> callback) {
        final OCCache theCache = getCache();
        // A TreeMap keeps parameters in key order; signing runs on the same map before the query
        // string is built from it, so any entries it adds are carried into the URL.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("activeOnly", "true");

        String url = baseUrl + "preload/targets/schema/" + startSchemaID;

        OCAuth auth = new OCAuth(key, secret);
        auth.signParam(params);

        url = OCUtil.getInstent().addQueryParamToUrl(params, url);

        JsonLoader.loadFromURL(url, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content) {
                OCResponse response = OCResponse.fromJSONObject(content);
                if (response.isStatusCodeOK()) {
                    OCPreload preload = OCPreload.fromJSONObject(response.getResult());

                    // The server copy is always what the caller receives; the cache is only
                    // written when its modified value differs, so an unchanged preload causes no
                    // disk write.
                    if (theCache.shouldUpdateCacheForPreload(preload)) {
                        LogUtile.d(TAG, "preloadForStartSchema cache is modified, so update cache!");
                        theCache.updatePreload(preload);
                    }

                    callback.onSuccess(preload);
                } else {
                    // A non-OK status falls back to the cached preload for the requested id, not
                    // to any id in the response body.
                    OCPreload preload = theCache.getPreloadBySchemaID(startSchemaID);
                    if (preload != null) {
                        LogUtile.d(TAG, "preloadForStartSchema failed, use cache instead, error: " + response.toString());

                        callback.onSuccess(preload);
                    } else {
                        // Without a cached copy the failure carries the server's error and message
                        // fields.
                        callback.onFail(new Throwable("error: " + response.getError() + " msg: " + response.getMsg()));
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                // Network or parse failures from the loader skip the cache fallback used for
                // non-OK statuses.
                callback.onFail(error);
            }

            @Override
            public void onProgress(String url, float progress) {
                callback.onProgress(url, progress);
            }
        });
    }

    // 加载StartSchema信息
    public void loadStartSchema(final String startSchemaID, final AsyncCallback<OCSchema> callback) {
        final OCCache theCache = getCache();
        TreeMap<String, String> params = new TreeMap<>();
        // Both flags are sent as the text "true"; they are part of the signed parameter set.
        params.put("loadARBindings", "true");
        params.put("withDetails", "true");

        String url = baseUrl + "startschema/" + startSchemaID;
        OCAuth auth = new OCAuth(key, secret);
        auth.signParam(params);

        url = OCUtil.getInstent().addQueryParamToUrl(params, url);
        LogUtile.d(TAG, "url -----------" + url);
        JsonLoader.loadFromURL(url, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content) {
                OCResponse response = OCResponse.fromJSONObject(content);
                if (response.isStatusCodeOK()) {
                    OCSchema schema = OCSchema.fromJSONObject(response.getResult());

                    // Same rule as for preloads: the schema is cached only when its modified value
                    // changed, and the fresh one is returned either way.
                    if (theCache.shouldUpdateCacheForSchema(schema)) {
                        LogUtile.d(TAG, "loadStartSchema cache is modified, so update cache!");
                        theCache.updateSchema(schema);
                    }

                    callback.onSuccess(schema);
                } else {
                    OCSchema schema = theCache.getSchemaBySchemaID(startSchemaID);
                    if (schema != null) {
                        LogUtile.d(TAG, "loadStartSchema failed, use cache instead, error: " + response.toString());

                        callback.onSuccess(schema);
                    } else {
                        callback.onFail(new Throwable("error: " + response.getError() + " msg: " + response.getMsg()));
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                callback.onFail(error);
            }

            @Override
            public void onProgress(String url, float progress) {
                callback.onProgress(url, progress);
            }
        });
    }

    // 根据ContentID加载ARAsset信息
    public void loadARAsset(final String contentID, final AsyncCallback<OCARAsset> callback) {
        // Passes the client's stored key and secret to the private overload.
        loadARAsset(contentID, key, secret, callback);
    }


    // 根据ContentID加载ARAsset信息
    private void loadARAsset(final String contentID, String key, String secret, final AsyncCallback<OCARAsset> callback) {
        final OCCache theCache = getCache();
        // No parameters are added before signing here, unlike the preload and schema requests.
        TreeMap<String, String> params = new TreeMap<>();

        OCAuth auth = new OCAuth(key, secret);
        auth.signParam(params);

        // This path starts with "/", unlike the preload and schema paths.
        String url = baseUrl + "/assetslibrary/" + contentID;
        url = OCUtil.getInstent().addQueryParamToUrl(params, url);

        JsonLoader.loadFromURL(url, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject content) {
                OCResponse response = OCResponse.fromJSONObject(content);
                if (response.isStatusCodeOK()) {
                    final OCARAsset theARAsset = OCARAsset.fromJSONObject(response.getResult());


                    // 判断缓存中的asset是否仍然有效
                    if (theCache.isStillValidForAsset(theARAsset)) {
                        LogUtile.d(TAG, "loadARAsset cache is still valid, use cache instead!");

                        // 判断本地是否有该文件
                        String localPath = theARAsset.getLocalAbsolutePath();
                        File localFile = new File(localPath);
                        if (localFile.exists()) {
                            // The object returned is the one parsed from the server, not the
                            // cached instance.
                            callback.onSuccess(theARAsset);
                            return;
                        }

                        // 下载云端文件至本地
                        theARAsset.downloadContentToLocalPath(theARAsset.getLocalAbsolutePath(), true, new AsyncCallback<String>() {
                            @Override
                            public void onSuccess(String content) {
                                // The cache entry is updated only after a successful download, so
                                // a failed download leaves the index unchanged.
                                theCache.updateAsset(theARAsset);

                                callback.onSuccess(theARAsset);
                            }

                            @Override
                            public void onFail(Throwable error) {
                                callback.onFail(error);
                            }

                            @Override
                            public void onProgress(String url, float progress) {
                                callback.onProgress(url, progress);
                            }
                        });
                    } else {
                        // A changed or unknown asset is downloaded with overwrite set, then stored
                        // in the cache and returned, the same steps as when the file is missing.
                        theARAsset.downloadContentToLocalPath(theARAsset.getLocalAbsolutePath(), true, new AsyncCallback<String>() {
                            @Override
                            public void onSuccess(String content) {
                                theCache.updateAsset(theARAsset);

                                callback.onSuccess(theARAsset);
                            }

                            @Override
                            public void onFail(Throwable error) {
                                callback.onFail(error);
                            }

                            @Override
                            public void onProgress(String url, float progress) {
                                callback.onProgress(url, progress);
                            }
                        });
                    }
                } else {
                    // For a non-OK status the cached asset is returned without checking whether
                    // its local file exists.
                    OCARAsset ocarAsset = theCache.getAssetByContentID(contentID);
                    if (ocarAsset != null) {
                        LogUtile.d(TAG, "loadARAsset failed, use cache instead, error: " + response.toString());

                        callback.onSuccess(ocarAsset);
                    } else {
                        callback.onFail(new Throwable("error: " + response.getError() + " msg: " + response.getMsg()));
                    }
                }
            }

            @Override
            public void onFail(Throwable error) {
                callback.onFail(error);
            }

            @Override
            public void onProgress(String url, float progress) {
                callback.onProgress(url, progress);
            }
        });
    }

    // 下载AR图片
    public void downloadImageForARTarget(final OCARTarget target, final AsyncCallback<OCARTarget> callback) {
        // Overwriting is allowed only when the target is unknown to the cache or its modified
        // value differs; otherwise an existing local image is kept.
        boolean overwrite = getCache().shouldUpdateImageOfTarget(target);
        target.downloadContentToLocalPath(target.getLocalAbsolutePath(), overwrite, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String content) {
                // The local image is loaded into the target before the caller is told, so the
                // returned target is ready to use.
                target.loadLocalImageFile();
                callback.onSuccess(target);
            }

            @Override
            public void onFail(Throwable error) {
                callback.onFail(error);
            }

            @Override
            public void onProgress(String url, float progress) {
                callback.onProgress(url, progress);
            }
        });
    }
}
