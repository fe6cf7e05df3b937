/*
 * Posts a building id and a keyword as JSON to a POI search service and turns the returned JSON
 * array into Feature objects. The list or a failure is delivered on the main thread. searchPoi
 * enqueues the call on the shared OkHttp client and records it in pendingCalls. cancel drops
 * queued main-thread callbacks and cancels every recorded call. parseFeatures walks the array, and
 * parseFeature maps each object's keys onto a Feature id and property map.
 */
package com.midaza.gl.data.impl;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.midaza.gl.data.CallBack;
import com.midaza.gl.data.IPoiSearcher;
import com.midaza.gl.exception.DataException;
import com.midaza.gl.model.Feature;
import com.midaza.gl.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

class PoiSearcherImpl implements IPoiSearcher {

    private ArrayList<Call> pendingCalls = new ArrayList<>();

    private OkHttpClient client = OkHttpClientProvider.getClient();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Example: {"featureId":"f1","categoryId":7,"name":"Gate","shape":{...}} gives id "f1" and
     * properties {categoryid:"7", name:"Gate"}. shape is dropped, categoryId is stored as a string
     * under the lower-case key, and featureId becomes the id without being copied into the
     * properties.
     */
    private Feature parseFeature(JSONObject jsonObject) throws Exception {
        Feature feature = new Feature();
        Iterator<String> keys = jsonObject.keys();
        HashMap<String, Object> propertys = new HashMap<>();
        while (keys.hasNext()) {
            String key = keys.next();
            if (StringUtils.isEqual("shape", key)) {
                continue;
            } else if (StringUtils.isEqual("categoryId", key)) {
                propertys.put("categoryid", jsonObject.getString(key));
                continue;
            } else if (StringUtils.isEqual("featureId", key)) {
                feature.setId(jsonObject.getString(key));
            } else {
                propertys.put(key, jsonObject.get(key));
            }
        }
        feature.setProperties(propertys);
        return feature;
    }

    private List<Feature> parseFeatures(String body) throws Exception {
        if (StringUtils.isEmpty(body)) {
            throw new NullPointerException("json is null .");
        }
        List<Feature> featureList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(body);
        for (int i = 0 ; i < jsonArray.length() ; i ++) {
            // getJSONObject sits outside the try, so a non-object element aborts the whole parse.
            // An object that fails inside parseFeature is only skipped.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            try {
                Feature feature = parseFeature(jsonObject);
                featureList.add(feature);
            } catch (Exception ex) {

            }
        }
        return featureList;
    }

    @Override
    public void cancel() {
        mainHandler.removeCallbacksAndMessages(null);
        // Calls stay in the list after cancelling, so the isCanceled check skips ones already
        // cancelled by an earlier cancel.
        for (Call call : pendingCalls) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    @Override
    public void searchPoi(final String bdId, final String keyword, final CallBack<List<Feature>> callback) {
        String url = "https://poi.example/poi";
        // values are quoted and escaped so they cannot break the JSON body
        String content = "{\"bdId\":%s,\"keyword\":%s}";
        content = String.format(content, JSONObject.quote(bdId), JSONObject.quote(keyword));
        // Utils.buildPostRequest attaches a cache control that accepts answers no older than five
        // minutes.
        Call call = client.newCall(Utils.buildPostRequest(url, Utils.createJsonBody(content)));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                System.out.println(1);
                if (call.isCanceled()) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    // A non-200 status, a missing or empty body, or a parse error all land in the
                    // catch below and are reported the same way, as serviceBodyNull.
                    if (200 != response.code() || response.body() == null) {
                        throw DataException.serviceBodyNull();
                    }
                    String body = response.body().string();
                    if (StringUtils.isEmpty(body)) {
                        throw DataException.serviceBodyNull();
                    }
                    final List<Feature> featureList = parseFeatures(body);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(featureList);
                        }
                    });
                } catch (Exception ex) {
                    // A cancelled call ends without any callback, matching the check in onFailure.
                    if (call.isCanceled()) {
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                }
            }
        });
        pendingCalls.add(call);
    }

}
