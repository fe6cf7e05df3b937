/*
 * Fetches an indoor route from a web service and turns the response into route segments for
 * RouteOperate. navigateByLocation builds a GET URL and enqueues it on an OkHttp client with a
 * disk cache. The callback runs parseFeatures, then buildPartInfos, then computeNextActions and
 * notifyParts, and every failure along the way goes through reportError with a NavigateException
 * code. Only the latest Call is held, so release can cancel it, and callbacks run on OkHttp's
 * background threads.
 */
package com.midaza.gl.navigation.route;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import com.midaza.gl.model.Feature;
import com.midaza.gl.navigation.entity.ActionState;
import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.exception.NavigateException;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网请求 导航路网
 */

class OnlineRouteRequester extends RouteOperate {

    /**
     * Responses are cached in this folder on external storage, up to 30 MB (1024 * 1024 * 30 =
     * 31,457,280 bytes) as set in the constructor.
     */
    private static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nagrandCache";
    private OkHttpClient httpClient = null;
    /**
     * Latest enqueued request; a new navigateByLocation replaces it, and release cancels it.
     */
    private Call call = null;


    public OnlineRouteRequester() {
        super();
        tag = "OnLineRouteOperate";
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File file = new File(CACHE_DIR);
        Cache cache = new Cache(file, 1024 * 1024 * 30);
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .cache(cache);

        httpClient = builder.build();
    }


    /**
     * 构建缓存请求
     *
     * @return request
     */
    private Request buildRequest(String url) {
        CacheControl.Builder builder = new CacheControl.Builder();
        // Accepts a cached response up to 5 minutes old, and up to a further 5 minutes past its
        // expiry, before going to the network.
        builder.maxAge(5, TimeUnit.MINUTES).maxStale(5, TimeUnit.MINUTES);
        CacheControl cacheControl = builder.build();
        return (new Request.Builder()).get().url(url).cacheControl(cacheControl).build();
    }


    //解析路网请求回来的数据
    private void parseFeatures(String result) {
        // An empty or null body counts as "no route" rather than a parse error.
        if (TextUtils.isEmpty(result)) {
            reportError(NavigateException.NO_ROUTE_ERROR);
            return;
        }
        try {
            List<Feature> features = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            // A missing or non-array "features" key throws JSONException and is reported as
            // ANALYTIC_ROUTE_ERROR.
            JSONArray jsonArray = jsonObject.getJSONArray("features");
            for (int j = 0; j < jsonArray.length(); ++j) {
                JSONObject featureJson = jsonArray.optJSONObject(j);
                Feature feature = Feature.fromJson(featureJson);
                // Entries that Feature.fromJson turns into null are dropped instead of failing the
                // whole route.
                if (feature != null) {
                    features.add(feature);
                }
            }
            if (features.isEmpty()) {
                reportError(NavigateException.NO_ROUTE_ERROR);
                return;
            }
            buildPartInfos(features);
        } catch (JSONException e) {
            e.printStackTrace();
            reportError(NavigateException.ANALYTIC_ROUTE_ERROR);
        }
    }

    //生成PartInfo
    private void buildPartInfos(List<Feature> features) {
        // Any single bad feature aborts the loop with ROUTE_ERROR, and no partial list is ever
        // notified.
        List<PartInfo> partInfos = new ArrayList<>();
        String lastFloorId = "";
        for (int j = 0, featuresSize = features.size(); j < featuresSize; j++) {
            Feature feature = features.get(j);
            if (feature == null) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }
            Geometry geometry = feature.getGeometry();
            if (geometry == null || !geometry.getGeometryType().equals("LineString")) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }
            PartInfo partInfo = new PartInfo();
            partInfo.setIndex(j);
            String floor = feature.getStringProperty("floor");
            // Without a "floor" property the part keeps whatever floor id PartInfo starts with.
            if (!TextUtils.isEmpty(floor)) {
                partInfo.setFloorId(floor);
            }
            Coordinate[] vertices = geometry.getCoordinates();
            if (vertices == null || vertices.length < 2) {
                reportError(NavigateException.ROUTE_ERROR);
                return;
            }
            // Only the first and last vertices become nodes, with z 0; intermediate vertices of
            // the LineString are not kept here.
            int size = vertices.length - 1;
            partInfo.setStartNode(new NodeInfo(partInfo.getFloorId(), vertices[0].x, vertices[0].y));
            partInfo.setEndNode(new NodeInfo(partInfo.getFloorId(), vertices[size].x, vertices[size].y));
            String altitude = feature.getStringProperty("altitude");
            if (!TextUtils.isEmpty(altitude)) {
                try {
                    double floorHeight = Double.parseDouble(altitude);
                    partInfo.setFloorHeight(toIndex(floorHeight));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            String category = feature.getStringProperty("category");
            if (!TextUtils.isEmpty(category)) {
                try {
                    long categoryL = Long.parseLong(category);
                    // Compares with the raw "floor" string, which may be null, so a part without
                    // that property also takes the start-category branch. Example: parts on floors
                    // A, A, B get start, end and start category in turn.
                    if (j == 0 || !lastFloorId.equals(floor)) {
                        partInfo.setStartCategoryId(categoryL);
                    } else {
                        partInfo.setEndCategoryId(categoryL);
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
            // Records the PartInfo floor id, which keeps its previous value when "floor" was
            // empty.
            lastFloorId = partInfo.getFloorId();
            partInfos.add(partInfo);
        }
        // Next actions and distances are filled in before listeners see the parts.
        computeNextActions(partInfos);
        notifyParts(partInfos);
    }


    private void computeNextActions(List<PartInfo> partInfos) {
        // Walks from last to first so that each nextPart already has its remaining distance when
        // the current part reads it.
        for (int k = partInfos.size() - 1; k >= 0; k--) {
            PartInfo partInfo = partInfos.get(k);
            ActionState next_action;
            if (partInfo == null) {
                continue;
            }
            if (k + 1 >= partInfos.size()) {
                // The final segment has nothing left after it and always ends in ACTION_ARRIVE.
                partInfo.setDistance(0.0f);
                next_action = ActionState.ACTION_ARRIVE;
            } else {
                PartInfo nextPart = partInfos.get(k + 1);
                // Distance is the route length remaining after this part. With lengths 10, 20 and
                // 30, the parts get 50, 30 and 0.
                partInfo.setDistance(nextPart.getLength() + nextPart.getDistance());
                if (nextPart.getFloorId().equals(partInfo.getFloorId())) {
                    // Positive diff means a clockwise turn to the right. Wrapping it into [-180,
                    // 180] turns, for example, 350 - 10 = 340 into -20, which is a front-left
                    // turn.
                    float diff = nextPart.getAngle() - partInfo.getAngle();
                    if (diff > 180) {
                        diff -= 360;
                    } else if (diff < -180) {
                        diff += 360;
                    }
                    if ((diff >= -5) && (diff <= 5)) {
                        next_action = ActionState.ACTION_STRAIGHT;
                    } else if ((diff) > 5 && (diff) <= 80) {
                        next_action = ActionState.ACTION_FRONT_RIGHT;
                    } else if ((diff) > 80 && (diff) <= 100) {
                        next_action = ActionState.ACTION_TURN_RIGHT;
                    } else if ((diff) > 100 && (diff) <= 175) {
                        next_action = ActionState.ACTION_BACK_RIGHT;
                    } else if (((diff) > 175 && (diff) <= 180) || ((diff) < -175 && (diff) >= -180)) {
                        next_action = ActionState.ACTION_TURN_BACK;
                    } else if ((diff) < -100 && (diff) >= -175) {
                        next_action = ActionState.ACTION_BACK_LEFT;
                    } else if ((diff) < -80 && (diff) >= -100) {
                        next_action = ActionState.ACTION_TURN_LEFT;
                    } else if ((diff) < -5 && (diff) >= -80) {
                        next_action = ActionState.ACTION_FRONT_LEFT;
                    } else {
                        // Reached only when diff is NaN or still outside ±180 after one wrap; the
                        // part then keeps its existing next action.
                        continue;
                    }
                } else {
                    // A change of floor uses floor height only, and equal heights count as
                    // downstairs.
                    next_action = nextPart.getFloorHeight() > partInfo.getFloorHeight() ? ActionState.ACTION_UPSTAIRS : ActionState.ACTION_DOWNSTAIRS;
                }
            }
            partInfo.setNextAction(next_action);
        }
    }


    @Override
    public void navigateByLocation(double startX, double startY, String startFloorId, double endX, double endY, String endFloorId) {
        super.navigateByLocation(startX, startY, startFloorId, endX, endY, endFloorId);
        // Locale.CHINA keeps '.' as the decimal separator, and %f writes six decimals, so 12.5
        // becomes "12.500000".
        String url = String.format(Locale.CHINA,
                "https://routes.example/navi?from_x=%f&from_y=%f&from_floor=%s&to_x=%f&to_y=%f&to_floor=%s",
                startX, startY, startFloorId, endX, endY, endFloorId);
        // Decodes the whole URL, so percent-escapes inside the floor ids reach the request
        // unescaped.
        String decode = URLDecoder.decode(url);
        Log.e(tag, "============== 请求路网 起始点 X ：" + startX + ", 起始点Y :" + startY);
        Log.e(tag, "============== 请求路网 终点 X ：" + endX + ", 终点Y :" + endY);
        Log.e(tag, "============== 请求路网路径URL ：" + decode);
        Request request = buildRequest(decode);
        // Stored so that release can cancel the call while it is in flight.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A cancelled call fails through here, and skipping it keeps release from
                // producing an INTERNET_ERROR.
                if (call.isCanceled()) {
                    return;
                }
                reportError(NavigateException.INTERNET_ERROR);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final int code = response.code();
                switch (code) {
                    case 200:
                        if (response.body() == null) {
                            reportError(NavigateException.NO_ROUTE_ERROR);
                            return;
                        }
                        final String result;
                        try {
                            // string() reads the whole body and closes it. A read failure is
                            // routed to onFailure, so it reports INTERNET_ERROR unless the call
                            // was cancelled.
                            result = response.body().string();
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        parseFeatures(result);
                        break;
                    case 500:
                        // Closing the unread body releases the connection.
                        response.close();
                        reportError(NavigateException.SERVER_ERROR);
                        break;
                    // Status codes other than 200 and 500 are reported as error 4 too.
                    default:
                        response.close();
                        reportError(NavigateException.SERVER_ERROR);
                        break;
                }
            }
        });
    }


    @Override
    public void release() {
        super.release();
        // Only the most recent call is kept. A cancelled call reports no error.
        if (call != null) {
            call.cancel();
            call = null;
        }
        // navigateByLocation uses httpClient, which is now null, so release must be the last call
        // on this requester.
        httpClient = null;
    }



}
