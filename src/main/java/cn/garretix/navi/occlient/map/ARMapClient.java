/*
 * Wraps the map service's HTTP calls: searching maps near a GPS point, querying a target record,
 * and downloading map or target files into a local cache. Search, query and map download sign a
 * key-sorted parameter map with the access and secret keys inherited from OCClient2, append it to
 * a base URL, and pass the result to JsonFetcher or a redirect task. Results reach callers only
 * through their AsyncCallback, and progress is forwarded unchanged. A reply with a non-zero
 * statusCode becomes onFail. Both base URLs are read at call time, so the setters affect only
 * requests started afterwards.
 */
package cn.garretix.navi.occlient.map;

import android.util.Log;

import cn.garretix.navi.occlient.OCAuthSigner;
import cn.garretix.navi.occlient.OCClient2;
import cn.garretix.navi.occlient.OCUtil;
import cn.garretix.navi.occlient.net.AsyncCallback;
import cn.garretix.navi.occlient.net.DownloadManager2;
import cn.garretix.navi.occlient.net.JsonFetcher;

import java.io.File;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

public class ARMapClient extends OCClient2 {
    private static final String DEFAULT_AR_MAP_SERVER_IP = "10.10.51.135";

    private String serverUrl = "http://" + DEFAULT_AR_MAP_SERVER_IP + "/map/";
    private String schemaBaseUrl = "http://10.10.51.136:8080/arpackage/schema/";


    public void setARMapServerAddress( String addr ) {
        this.serverUrl = addr.concat("/map/");
    }

    /**
     * Stored verbatim and read on the next queryMapEzp call. It must end with a slash, because the
     * schema id is concatenated directly after it.
     */
    public void setMapTargetBaseUrl(String url) {
        this.schemaBaseUrl = url;
    }

    /**
     * Accepts a name only if it is a single path component. It rejects null, empty, "." and "..",
     * any backslash, and any name that File.getName would shorten. For example "a/b.bin" gives
     * getName "b.bin", which differs, so it fails; "42+m1.bin" passes.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.indexOf('\\') < 0 && new File(name).getName().equals(name);
    }

    /**
     * The List<MapData> type is only an unchecked cast from ArMapResponse parsing. A reply whose
     * result is a JSON object would carry a TargetData instead.
     */
    public void searchMap(SearchMapParams params, final AsyncCallback< ArMapResponse<List<MapData>> > callback) {

        TreeMap<String, String> paramSorted = params.sign(serverAccessKey,serverSecretKey);
        String uri = OCUtil.getInstent().addQueryParamToUrl( paramSorted, serverUrl);
        Log.e(TAG, "搜索的链接：" +  uri);
        JsonFetcher.fetchJson(uri, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                ArMapResponse<List<MapData>> resp = ArMapResponse.fromJsonObject(json);
                // Only statusCode 0 counts as success. Any other code becomes onFail with a
                // message such as "error: 3 msg: x".
                if (resp.isStatusOK()) {
                    Log.e(TAG, "搜索到的数据：" + json.toString());
                    callback.onSuccess(resp);
                } else {
                    Log.e(TAG, "StatusCode:" + resp.getStatusCode() + "; Msg:" + resp.getMsg());
                    callback.onFail(new Throwable("error: " + resp.getStatusCode() + " msg: " + resp.getMsg()));
                }
            }

            @Override
            public void onFail(Throwable error) {
                Log.e(TAG, "Request is fail：" + error.getMessage());
                callback.onFail(error);
            }

            @Override
            public void onProgress(String msg, float percent) {
                callback.onProgress(msg, percent);
            }
        });
    }

    //先解析跳转后的下载地址，再下载到缓存
    public void downloadMap(MapData mapData, final AsyncCallback<String> callback) {
        TreeMap<String, String> paramSorted = new TreeMap<>();
        paramSorted.put("mapId", mapData.getMapId());

        AuthParamSigner paramSigner = new AuthParamSigner(serverAccessKey, serverSecretKey);
        paramSigner.addSignature(paramSorted);

        String url = serverUrl.concat("/download/").concat(mapData.getMapId());
        String uri = OCUtil.getInstent().addQueryParamToUrl( paramSorted, url);

        // The name becomes a file under the cache, so it is validated before both the cache lookup
        // and any network call.
        if (!isPlainFileName(mapData.getMapFileName())) {
            Log.e(TAG, "invalid map file name");
            callback.onFail(new Throwable("invalid map file name: " + mapData.getMapFileName()));
            return;
        }

        // The file name embeds the map's modified value, so a newer version of the same map misses
        // the cache and is downloaded again.
        if (MapFileCache.getInstance().isCached(mapData.getMapFileName())) {
            callback.onSuccess(MapFileCache.getInstance().getCachedPath(mapData.getMapFileName()));
        } else {
            final String cachePath = MapFileCache.cachePathFor(mapData.getMapFileName());
            // If this task fails, no download is started and its error goes straight to the
            // caller. Otherwise the URI it yields replaces the signed one for DownloadManager2,
            // whose outcome is passed through.
            new RedirectResolver.RedirectTask(uri, new AsyncCallback<String>() {
                @Override
                public void onSuccess(String uri) {
                    DownloadManager2.download(uri, cachePath, true, new AsyncCallback<String>() {
                        @Override
                        public void onSuccess(String path) {
                            Log.e(TAG, "download map success");
                            callback.onSuccess(path);
                        }

                        @Override
                        public void onFail(Throwable error) {
                            Log.e(TAG, "download map request failed");
                            callback.onFail(error);
                        }

                        @Override
                        public void onProgress(String msg, float percent) {
                            callback.onProgress(msg, percent);
                        }
                    });
                }

                @Override
                public void onFail(Throwable error) {
                    Log.e(TAG, error.getMessage());
                    callback.onFail(error);
                }

                @Override
                public void onProgress(String msg, float percent) {
                    callback.onProgress(msg, percent);
                }
            }).execute();
        }
    }

    /**
     * For schemaId "s1" and targetId "t9" the path is schemaBaseUrl + "s1/target/t9", and both ids
     * are also signed as query parameters. This method signs with OCAuthSigner, whereas
     * downloadMap uses AuthParamSigner.
     */
    public void queryMapEzp(String schemaId, String targetId, final AsyncCallback< ArMapResponse<TargetData> > callback) {

        TreeMap<String, String> paramSorted = new TreeMap<String, String>();
        paramSorted.put("schemaId",schemaId);
        paramSorted.put("targetId",targetId);
        OCAuthSigner paramSigner = new OCAuthSigner(serverAccessKey, serverSecretKey);
        paramSigner.addSignature(paramSorted);

        String url = schemaBaseUrl.concat(schemaId).concat("/target/").concat(targetId);
        String uri = OCUtil.getInstent().addQueryParamToUrl(paramSorted,url);
        JsonFetcher.fetchJson(uri, new AsyncCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject json) {

                ArMapResponse<TargetData> resp = ArMapResponse.fromJsonObject(json);
                // The result is a TargetData only when the reply's result is a JSON object. An
                // array would yield a list despite the declared type.
                if (resp.isStatusOK()) {

                    callback.onSuccess(resp);
                } else {
                    Log.e(TAG, "StatusCode is not OK or result is null");
                    callback.onFail(new Throwable("error: " + resp.getStatusCode() + " msg: " + resp.getMsg()));
                }
            }

            @Override
            public void onFail(Throwable error) {
                callback.onFail(error);
            }

            @Override
            public void onProgress(String msg, float percent) {
                callback.onProgress(msg, percent);
            }
        });
    }

    /**
     * Same name check and cache lookup as downloadMap. The difference is that it downloads the
     * target's resource URL directly, with no signing or redirect step.
     */
    public void downloadMapEzp(TargetData targetData, final AsyncCallback<String> callback) {
        if (!isPlainFileName(targetData.getTargetEzpName())) {
            Log.e(TAG, "invalid map file name");
            callback.onFail(new Throwable("invalid map file name: " + targetData.getTargetEzpName()));
            return;
        }
        if (MapFileCache.getInstance().isCached(targetData.getTargetEzpName())) {
            callback.onSuccess(MapFileCache.getInstance().getCachedPath(targetData.getTargetEzpName()));
        } else {
            final String cachePath = MapFileCache.cachePathFor(targetData.getTargetEzpName());
            DownloadManager2.download(targetData.getResourceUrl(), cachePath, true, new AsyncCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    Log.e(TAG, "download map success");
                    callback.onSuccess(path);
                }

                @Override
                public void onFail(Throwable error) {
                    Log.e(TAG, "download map request failed");
                    callback.onFail(error);
                }

                @Override
                public void onProgress(String msg, float percent) {
                    callback.onProgress(msg, percent);
                }
            });
        }

    }

}
