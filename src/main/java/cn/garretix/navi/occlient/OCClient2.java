/*
 * Fetches start schemas, preload schemas and AR asset records from a server as signed JSON
 * requests, and downloads target images, keeping results in one lazily created OCARCache. Each
 * fetch builds a path under serverAddress, lets OCAuthSigner add its parameters to a TreeMap,
 * appends that map to the URL and calls JsonFetcher asynchronously. For schemas, a successful
 * reply replaces the cached object when its modified string differs, and the cache is then saved.
 * For assets, the record is stored only after its content download succeeds. When the server
 * rejects a request or the fetch fails, a cached copy, if present, is handed to the caller's
 * onSuccess instead of reporting the failure.
 */
package cn.garretix.navi.occlient;

import android.util.Log;

import cn.garretix.navi.occlient.net.AsyncCallback;
import cn.garretix.navi.occlient.net.DownloadManager2;
import cn.garretix.navi.occlient.net.JsonFetcher;

import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 实际请求云端业务类
 */
public class OCClient2 {
    /**
     * Log tag for the Log.d calls below; it is an instance field, so changing it affects only this
     * client.
     */
    public String TAG = "OCClient";

    // access key info
    protected String serverAddress = "";

    /**
     * The key pair is handed to a new OCAuthSigner on every request, so values set by the
     * constructor or setServerAccessKey apply from the next request on.
     */
    protected String serverAccessKey = "YOUR_ACCESS_KEY";
    protected String serverSecretKey = "YOUR_SECRET_KEY";

    // 本地缓存
    protected OCARCache cache = null;


    /**
     * OCClient构造函数
     *
     * @param serverAddress
     * @param serverAccessKey
     * @param serverSecretKey
     */
    public OCClient2(String serverAddress, String serverAccessKey, String serverSecretKey) {
        // Values are stored as given; nothing is checked or requested until a fetch method runs.
        this.serverAddress = serverAddress;
        this.serverAccessKey = serverAccessKey;
        this.serverSecretKey = serverSecretKey;
    }

    /**
     * Leaves the address and keys at their field defaults, so setServerAddress and
     * setServerAccessKey must be called before any fetch builds a URL.
     */
    public OCClient2() {
    }

    /**
     * Creates the cache on the first call and returns that same instance afterwards, so every
     * request made by this client reads and writes one shared cache.
     */
    public OCARCache getCache() {
        if (this.cache == null) {
            this.cache = new OCARCache();
        }
        return this.cache;
    }

    /**
     * URLs are built at call time, so a new address takes effect on the next fetch.
     */
    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    /**
     * Both keys are replaced together, so a request can never be signed with one old key and one
     * new key.
     */
    public void setServerAccessKey(String serverAccessKey, String serverSecretKey) {
        this.serverAccessKey = serverAccessKey;
        this.serverSecretKey = serverSecretKey;
    }

    /*
     * 清空全部缓存和图片
     */
    public void clearCache() {
        // 1.get cache from memory
        final OCARCache cache = getCache();

        // 2.clear cache data structure
        cache.assets.clear();
        // The maps are emptied in memory first, and the save below writes that empty state. Only
        // after that are the index file and the asset and image folders deleted.
        cache.targets.clear();
        cache.preloads.clear();
        cache.startSchemas.clear();

        // 3.save clear cache
        cache.save();

        // 4.remove index file
        OCUtil.getInstent().deleteQuietly(OCARCache.getIndexFilePath());
        // 5.remove asset file
        OCUtil.getInstent().deleteQuietly(DownloadManager2.assetsPath());
        // 6.remove image file
        OCUtil.getInstent().deleteQuietly(DownloadManager2.imagesPath());
    }

    /**
     * 预加载侧边栏数据
     * {@link OCClient2#loadStartSchema(String, AsyncCallback)}
     *
     * @param startSchemaId
     * @param callback
     */
    public void preloadForStartSchema(final String startSchemaId, final AsyncCallback<OCPreloadSchema> callback) {
        // 构建url
        TreeMap<String, String> queryParams = new TreeMap<String, String>();
        // Put into the map before addSignature runs, so the signer sees it. TreeMap iterates in
        // key order, so the parameter order does not depend on insertion order.
        queryParams.put("activeOnly", "true");
        // For an id of 42 the request goes to serverAddress + "preload/targets/schema/42",
        // followed by the signed query.
        String schemaPath = "preload/targets/schema/" + startSchemaId;
        String baseUrl = serverAddress + schemaPath;

        // url加入鉴权
        OCAuthSigner authSigner = new OCAuthSigner(serverAccessKey, serverSecretKey);
        // addSignature works on the map in place, because its return value is not used.
        // addQueryParamToUrl then appends the whole map to baseUrl.
        authSigner.addSignature(queryParams);
        String urlWithSign = OCUtil.getInstent().addQueryParamToUrl(queryParams, baseUrl);

        // 获得缓存实例
        final OCARCache cache = getCache();

        // Apart from progress, each path through this callback ends in exactly one call to the
        // caller: the fresh schema, a cached schema, or a failure.
        JsonFetcher.fetchJson(urlWithSign, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                OCResponse result = OCResponse.fromJSONObject(jsonObject);
                // Success means statusCode 0 in the envelope; any other code falls through to the
                // cache fallback.
                if (result.isSuccess()) {
                    OCPreloadSchema schema = OCPreloadSchema.fromJSONObject(result.result);
                    // 检查是否需要开始更新cache
                    String newModified = schema.getModified();
                    // The lookup uses the id from the response, not the id passed in. A missing
                    // entry yields "", and that never equals the decimal modified string, such as
                    // "1700", so a first fetch is always stored.
                    OCPreloadSchema current = cache.getPreload(schema.startSchemaId);
                    String currModified = current == null ? "" : current.getModified();

                    // Only a changed modified value triggers put and save, so fetching an
                    // unchanged schema again does not call save.
                    if (!newModified.equals(currModified)) {
                        // cache is modified, so update cache right now!
                        Log.d(TAG, "preloadForStartSchema cache is modified, so update cache!");
                        cache.preloads.put(schema.startSchemaId, schema);
                        cache.save();
                    }
                    // The fresh schema goes back to the caller whether or not the cache was
                    // updated.
                    callback.onSuccess(schema);
                } else {
                    // 获取cache
                    OCPreloadSchema cached = cache.getPreload(startSchemaId);
                    // A rejected request still reports success when a copy cached under the
                    // requested id exists. Only the log shows that it is not fresh.
                    if (cached != null) {
                        Log.d(TAG, "preloadForStartSchema failed, use cache instead, error: " + result.toString());
                        callback.onSuccess(cached);
                        return;
                    }
                    // With no cached copy, the failure message is built from the envelope's error
                    // and msg. Either one prints as null if it was absent.
                    callback.onFail(new Throwable("error: " + result.error + " msg: " + result.msg));
                }
            }

            @Override
            public void onFail(Throwable e) {
                // 获取cache
                OCPreloadSchema cached = cache.getPreload(startSchemaId);
                // A failed fetch takes the same fallback as a rejected response and reads the same
                // preloads map.
                if (cached != null) {
                    Log.d(TAG, "preloadForStartSchema failed, use cache instead, error: " + e.toString());
                    callback.onSuccess(cached);
                    return;
                }
                callback.onFail(e);
            }

            @Override
            public void onProgress(String method, float progress) {
                // Progress is forwarded unchanged from the JSON fetch.
                callback.onProgress(method, progress);
            }
        });
    }

    /**
     * 侧边栏数据
     * <p>
     * 成功后
     * 1.将获取到的数据解析，如果已经缓存cache，且时间戳与本次加载OCSchema2的修改时间戳modifiedTime不一致，
     * 则将新的OCSchema2对象替换为cache
     * <p>
     * 失败后
     * 1.如果没有缓存则报失败回调
     * 2.如果已经缓存，则用cache回调
     *
     * @param startSchemaId
     * @param callback      {@link OCSchema2}
     */
    public void loadStartSchema(String startSchemaId, final AsyncCallback<OCSchema2> callback) {
        // 构建url
        TreeMap<String, String> queryParams = new TreeMap<String, String>();
        // Both flags are added before signing. OCSchema2 then parses the arBindings array out of
        // the result.
        queryParams.put("loadARBindings", "true");
        queryParams.put("withDetails", "true");
        String schemaPath = "startschema/" + startSchemaId;
        String baseUrl = serverAddress + schemaPath;

        // url加入鉴权
        OCAuthSigner authSigner = new OCAuthSigner(serverAccessKey, serverSecretKey);
        authSigner.addSignature(queryParams);
        final String urlWithSign = OCUtil.getInstent().addQueryParamToUrl(queryParams, baseUrl);

        // 获得缓存实例
        final OCARCache cache = getCache();
        // Follows the same flow as preloadForStartSchema, but reads and writes the startSchemas
        // map and yields OCSchema2.
        JsonFetcher.fetchJson(urlWithSign, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                OCResponse result = OCResponse.fromJSONObject(jsonObject);
                if (result.isSuccess()) {
                    OCSchema2 schema = OCSchema2.fromJSONObject(result.result);
                    // 检查是否需要开始更新cache
                    String newModified = schema.getModified();
                    OCSchema2 current = cache.getStartSchema(schema.startSchemaId);
                    String currModified = current == null ? "" : current.getModified();

                    // A schema missing from the cache compares against "", so the first successful
                    // load always stores it and calls save.
                    if (!newModified.equals(currModified)) {
                        // cache is modified, so update cache right now!
                        Log.d(TAG, "loadStartSchema cache is modified, so update cache!");
                        cache.startSchemas.put(schema.startSchemaId, schema);
                        cache.save();
                    }

                    callback.onSuccess(schema);
                } else {
                    // 获取cache
                    OCSchema2 cached = cache.getStartSchema(startSchemaId);
                    // A server rejection with a cached copy is reported as success carrying the
                    // cached schema.
                    if (cached != null) {
                        Log.d(TAG, "loadStartSchema failed, use cache instead, error: " + result.toString());
                        callback.onSuccess(cached);
                        return;
                    }
                    callback.onFail(new Throwable("error: " + result.error + " msg: " + result.msg));
                }
            }

            @Override
            public void onFail(Throwable e) {
                // 获取cache
                OCSchema2 cached = cache.getStartSchema(startSchemaId);
                // A fetch failure also falls back to the startSchemas entry for the requested id
                // before reporting failure.
                if (cached != null) {
                    Log.d(TAG, "loadStartSchema failed, use cache instead, error: " + e.toString());
                    callback.onSuccess(cached);
                    return;
                }
                callback.onFail(e);
            }

            @Override
            public void onProgress(String method, float progress) {
                callback.onProgress(method, progress);
            }
        });
    }

    /**
     * 加载AR内容素材，比如视频
     *
     * @param assetId
     * @param callback
     */
    public void loadARAsset(String assetId, final AsyncCallback<OCARAsset> callback) {
        // 鉴权
        String accessKey = serverAccessKey;
        String secretKey = serverSecretKey;
        TreeMap<String, String> queryParams = new TreeMap<String, String>();
        OCAuthSigner authSigner = new OCAuthSigner(accessKey, secretKey);
        // The map is signed while empty, so the query holds only what the signer adds.
        authSigner.addSignature(queryParams);

        // 缓存对象
        final OCARCache cache = getCache();

        // 转化为string
        String assetPath = "/assetslibrary/" + assetId;
        // For asset id 7 the path "/assetslibrary/7" is appended to serverAddress as is, with no
        // separator adjusted.
        String baseUrl = serverAddress + assetPath;

        final String urlWithSign = OCUtil.getInstent().addQueryParamToUrl(queryParams, baseUrl);
        JsonFetcher.fetchJson(urlWithSign, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                OCResponse result = OCResponse.fromJSONObject(jsonObject);
                if (result.isSuccess()) {
                    final OCARAsset asset = OCARAsset.fromJSONObject(result.result);
                    // 检查是否需要开始更新cache
                    String newModified = asset.getModified();
                    // currModified is "" for an asset never cached, which never equals a modified
                    // value, so that case goes on to download.
                    String currModified = cache.getAssetModified(asset.getContentId());

                    // Equal modified strings mean the local content is current, so the asset
                    // record is returned at once, with no download and no save.
                    if (newModified.equals(currModified)) {
                        // client cache is still valid, use cache instead.
                        Log.d(TAG, "loadARAsset cache is still valid, use cache instead!");
                        callback.onSuccess(asset);
                        return;
                    }
                    // download asset right now! and call back later

                    asset.downloadContentToLocalPath(asset.getLocalAbsolutePath(), true, new AsyncCallback<String>() {
                        // Runs only after the first download reports success. Only here is the
                        // asset put into the cache and saved, so a failed download leaves the old
                        // cache entry untouched.
                        @Override
                        public void onSuccess(String o) {
                            // 这里不管下载了没，都更新数据库
                            // update asset cache
                            cache.assets.put(asset.getContentId(), asset);

                            // 检查modified是否一致，如果不一致，启动下载服务
                            String assetNewModified = asset.getModified();
                            String assetCurrModified = cache.getAssetModified(asset.getContentId());
                            if (!assetNewModified.equals(assetCurrModified)) {
                                // download asset content into local path right now!
                                asset.downloadContentToLocalPath(asset.getLocalAbsolutePath(),
                                        true,
                                        null);
                            }

                            // save happens before the caller is notified, so a caller reading the
                            // cache in its callback sees the new entry.
                            cache.save();

                            callback.onSuccess(asset);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            // A download failure goes straight to the caller, without the
                            // cached-asset fallback that a failed fetch gets.
                            callback.onFail(e);
                        }

                        @Override
                        public void onProgress(String method, float progress) {
                            callback.onProgress(method, progress);
                        }
                    });
                } else {
                    // The fallback looks up the requested assetId, while the success path stores
                    // entries under getContentId().
                    OCARAsset cached = cache.getAsset(assetId);
                    if (cached != null) {
                        Log.d(TAG, "loadARAsset failed, use cache instead, error: " + result.toString());
                        callback.onSuccess(cached);
                        return;
                    }

                    callback.onFail(new Throwable("error: " + result.error + " msg: " + result.msg));
                }
            }

            @Override
            public void onFail(Throwable e) {
                // A failed fetch falls back to the cached asset for the requested id before
                // reporting failure.
                OCARAsset cached = cache.getAsset(assetId);
                if (cached != null) {
                    Log.d(TAG, "loadARAsset failed, use cache instead, error: " + e.toString());
                    callback.onSuccess(cached);
                    return;
                }
                callback.onFail(e);
            }

            @Override
            public void onProgress(String method, float progress) {
                // Progress from the JSON fetch is forwarded here; progress from the content
                // download is forwarded by the inner callback.
                callback.onProgress(method, progress);
            }
        });

    }

    /**
     * 图形识别必须要的，在OC平台管理的图片信息
     *
     * @param target
     * @param callback
     */
    public void downloadImageForARTarget(final OCARTarget2 target, final AsyncCallback<OCARTarget2> callback) {
        // 检查是否需要开始更新cache
        String newModified = target.getModified();
        // Reads the cache through getCache(), which creates it on first use.
        OCARTarget2 current = getCache().targets.get(target.targetId);
        // A target absent from cache.targets is compared against "". This method only reads that
        // map and never stores the target in it.
        String currModified = current == null ? "" : current.getModified();
        // Passed to downloadFile as its third argument, so the download is told whether the cached
        // target differs from this one.
        boolean isTargetModified = !newModified.equals(currModified);
        // The image path is computed from targetId alone, so calls for the same target use the
        // same file path.
        String imagePath = DownloadManager2.imagePathForTarget(target.targetId);

        assert target.imageUrl != null;
        // OCARTargetCallback wraps the inner callback together with the target and path. The inner
        // onSuccess is what fills imageData.
        DownloadManager2.downloadFile(target.imageUrl, imagePath, isTargetModified, new OCARTargetCallback(target,
                imagePath,
                new AsyncCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // 执行到这里，必定下载完成，故直接赋值
                        assert target != null;
                        // The same path is derived again from targetId, and the file is read
                        // synchronously into imageData before the caller is notified.
                        String imagePath = DownloadManager2.imagePathForTarget(target.targetId);
                        target.imageData = OCUtil.getInstent().readFileContentAsBytes(imagePath);

                        // 回调通知
                        callback.onSuccess(target);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        // Download failures are forwarded as is; there is no cache fallback for
                        // images.
                        callback.onFail(e);
                    }

                    @Override
                    public void onProgress(String method, float progress) {
                        callback.onProgress(method, progress);
                    }
                }));
    }
}
