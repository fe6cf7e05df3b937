/*
 * Builds a RoutePlanner for one building from a GeoJSON road network. It reads a bundled asset
 * first and fetches the network over HTTP when no asset text is found. load checks the building id
 * and reads "<id>_RoadNet.json" under localMap/ in the assets; non-empty text is parsed at once
 * and reported on the calling thread. Otherwise an OkHttp request is enqueued, and its result is
 * reported from OkHttp's callback thread. Both branches parse through parseRoadNet, and a null
 * planner from it becomes a data format error, so each branch ends in one callBack call.
 */
package com.midaza.gl.navigation.provider;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import org.locationtech.jts.geom.Geometry;
import com.midaza.route.parser.GeoJsonParser;
import com.midaza.route.model.graph.GeoJsonSource;
import com.midaza.route.cost.LinkCost;
import com.midaza.route.cost.LinkManager;
import com.midaza.route.cost.RoutePlanner;
import com.midaza.route.cost.SmoothCostModel;
import com.midaza.gl.MapEngine;
import com.midaza.gl.data.CallBack;
import com.midaza.gl.data.impl.OkHttpClientProvider;
import com.midaza.gl.exception.DataException;
import com.midaza.gl.utils.TextResourceReader;
import com.midaza.gl.utils.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * A* route-planning data provider.
 */
public class AStarProvider implements MapDataProvider {

    /**
     * Selects both the asset file name and the server path; emptiness is checked in load, not in
     * the constructor.
     */
    private String buildingId;

    public AStarProvider(String buildingId) {
        this.buildingId = buildingId;
    }

    private static Request buildRequest(String roadNetPath) {
        CacheControl.Builder builder = new CacheControl.Builder();
        // maxAge and maxStale of 12 hours let OkHttp serve a cached road net up to 12 hours old,
        // and accept a stale one up to 12 hours past expiry, when the client has a cache.
        builder.maxAge(12, TimeUnit.HOURS).maxStale(12, TimeUnit.HOURS);
        CacheControl cacheControl = builder.build();

        return new Request.Builder().get()
                .url(roadNetPath)
                .cacheControl(cacheControl)
                .build();
    }

    /**
     * Wraps the JSON in a GeoJsonSource whose parser delegates to the shared
     * MapEngine.GEO_JSON_READER, then assembles the planner from a SmoothCostModel, a LinkCost and
     * a LinkManager over that source; any exception leaves the result null.
     */
    private RoutePlanner parseRoadNet(String roadNetJson) {
        RoutePlanner aStar = null;
        try {
            GeoJsonSource geoJsonSource = new GeoJsonSource(roadNetJson, new GeoJsonParser() {

                @Override
                public Geometry parse(String s) {
                    // A geometry that cannot be read comes back as null instead of throwing out of
                    // the source.
                    try {
                        return MapEngine.GEO_JSON_READER.read(s);
                    } catch (Exception ignored) {}
                    return null;
                }
            });
            aStar = new RoutePlanner(new SmoothCostModel(), new LinkCost(), new LinkManager(geoJsonSource));
        } catch (Exception e) {}
        return aStar;
    }

    @Override
    public void load(Context context, final CallBack<RoutePlanner> callBack) {
        // Fails at once, before any asset read or network call.
        if (StringUtils.isEmpty(buildingId)) {
            callBack.onFailure(new IllegalArgumentException("buildingId is null."));
            return;
        }
        //Local map data
        String localMapResPath = "localMap/";
        // For id "B1" the asset path becomes "localMap/B1_RoadNet.json".
        String roadNetFileName = buildingId + "_RoadNet.json";
        String roadNetJson = null;
        try {
            roadNetJson = TextResourceReader.readTextFileFromAssets(context, localMapResPath + roadNetFileName);
        } catch (RuntimeException missing) {
            // The reader throws for a missing asset: the road net then comes from the server.
        }
        // A missing asset and an empty one both leave roadNetJson empty and fall through to the
        // remote branch.
        if (!TextUtils.isEmpty(roadNetJson)) {
            //Parse road network
            RoutePlanner aStar = parseRoadNet(roadNetJson);
            // A failed parse is reported as a data format error.
            if (aStar == null) {
                callBack.onFailure(DataException.dataFormatError());
                return;
            }
            // This branch reports synchronously, before load returns.
            callBack.onResponse(aStar);
            Log.d("AStarProviderImpl", "本地初始化成功 !!!");
        } else {
            // Callbacks from this branch run on OkHttp's dispatcher thread, not on the caller's
            // thread.
            OkHttpClient client = OkHttpClientProvider.getClient();
            //Fetch the road network from the map data service
            String roadNetPath = "https://mapdata.example/api/MapData/path/" + buildingId;
            Request request = buildRequest(roadNetPath);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    callBack.onFailure(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response)
                        throws IOException {
                    // A non-200 status and a null body both map to serviceBodyNull, so the caller
                    // cannot tell them apart.
                    if (response.code() != HttpURLConnection.HTTP_OK || null == response.body()) {
                        callBack.onFailure(DataException.serviceBodyNull());
                        return;
                    }
                    String content;
                    try {
                        // string() reads the whole body; an IOException during the read goes
                        // through this callback's own onFailure, so the caller receives that
                        // IOException.
                        content = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    // An empty body is reported as a format error without attempting a parse.
                    if (StringUtils.isEmpty(content)) {
                        callBack.onFailure(DataException.dataFormatError());
                        return;
                    }
                    //Parse road network
                    RoutePlanner aStar = parseRoadNet(content);
                    if (aStar == null) {
                        callBack.onFailure(DataException.dataFormatError());
                        return;
                    }
                    callBack.onResponse(aStar);
                    Log.d("AStarProviderImpl", "AStar 初始化成功 !!!");
                }
            });
        }
    }
}
