/*
 * Fetches building floor lists and floor planar graphs over HTTP with OkHttp, parses the JSON with
 * DataFormat and stores the results in an IDataSourceCache. Each request method checks its id,
 * builds a GET request, records the Call in calls and enqueues it. The OkHttp callback removes the
 * call, then turns status, body and parse result into one onResponse or onFailure, unless the call
 * failed after being canceled. Every callback is posted to the main thread through handler,
 * including failures found before any request is made. The plain variants answer from the cache
 * when they can, while the LocalDownload variants always go to the network and also hand the raw
 * body to a LocalCallBack.
 */
package com.midaza.gl.data.impl;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.midaza.gl.data.CallBack;
import com.midaza.gl.data.IDataSourceCache;
import com.midaza.gl.data.LocalCallBack;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.model.FloorDataModel;
import com.midaza.gl.exception.DataException;
import com.midaza.gl.utils.StringUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Cindy dataSource base on okhttp
 */

public class CindyDataSourceImpl extends AbstractDataSource {
    /**
     * Shared client from OkHttpClientProvider; clearCache evicts its HTTP response cache, if it
     * has one.
     */
    private OkHttpClient client;

    /**
     * Holds calls still in flight. A call is added before enqueue and removed in either OkHttp
     * callback, so cancelAll reaches only pending calls.
     */
    private ArrayList<Call> calls = new ArrayList<>();

    /**
     * Never null after construction, because a null argument is replaced with a
     * SimpleIDataSourceCache.
     */
    private IDataSourceCache cache = null;
    /**
     * Bound to the main looper so every result reaches callers on the UI thread; cancelAll also
     * uses it to drop results that are still queued.
     */
    private final Handler handler;

    public CindyDataSourceImpl(IDataSourceCache cache) {
        this.cache = cache == null ? new SimpleIDataSourceCache() : cache;
        client = OkHttpClientProvider.getClient();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Always posts, never runs inline, so even an immediate validation failure reaches the
     * callback only after the request method has returned.
     */
    private void runOnMainThread(Runnable r) {
        handler.post(r);
    }

    /**
     * Evicts the OkHttp cache first and then the in-memory cache; any exception from eviction is
     * swallowed so cache.clear() still runs.
     */
    @Override
    public void clearCache() {
        if (client != null) {
            try {
                Cache c = client.cache();
                if (c != null) {
                    c.evictAll();
                }
            } catch (Exception ignored) {
            }

        }
        cache.clear();
    }

    private static class Constants {
    }

    /**
     * Cache-first lookup: an empty id fails at once, a cached graph is returned without a request,
     * and otherwise the graph is downloaded, parsed and cached.
     */
    @Override
    public void requestPlanarGraph(String floorId, final CallBack<PlanarGraph> callback) {
        // An empty floorId never reaches the network; the failure is still delivered
        // asynchronously on the main thread.
        if (StringUtils.isEmpty(floorId)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("floorId error"));
                }
            });
            return;
        }
        // On a hit the graph is posted and then written back under the same key, and no Call is
        // created.
        if (null != cache.loadPlanarGraph(floorId)) {
            final PlanarGraph planarGraph = cache.loadPlanarGraph(floorId);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(planarGraph);
                }
            });
            cache.putPlanarGraph(floorId, planarGraph);
            return;
        }
        // Copied into a final local so the anonymous Callback can capture it for parsing and
        // caching.
        final String floorIds = floorId;
        // floorId is formatted into the path as given, with no encoding.
        String url = String.format("http://api.maps.example:8088/MapData/%s?coordinateType=2&type=", floorId);
        final Call call = client.newCall(Utils.buildGetRequest(url));
        // Guarded because OkHttp callbacks remove entries from worker threads while cancelAll may
        // be iterating the list.
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                // Removed before anything else so that calls only ever holds requests that are
                // still in flight.
                synchronized (calls) {
                    calls.remove(call);
                }
                // A call stopped by cancelAll reports nothing, so its caller gets neither
                // onResponse nor onFailure.
                if (call.isCanceled()) {
                    return;
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                synchronized (calls) {
                    calls.remove(call);
                }
                // Only HTTP 200 with a body is parsed; any other status, for example 404 or 500,
                // ends in serviceBodyNull below.
                if (response.code() == 200 && response.body() != null) {
                    String body;
                    try {
                        // Reading the body can fail mid-stream; that IOException is routed through
                        // onFailure, so the cancel check and the main-thread post are reused.
                        body = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    // An empty body is reported as serviceBodyNull, not as a format error.
                    if (!StringUtils.isEmpty(body)) {
                        // formatPlanarGraph returns null when the JSON cannot be parsed, which
                        // becomes dataFormatError in the else branch.
                        final PlanarGraph planarGraph = DataFormat.formatPlanarGraph(floorIds, body);
                        if (null != planarGraph) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(planarGraph);
                                }
                            });
                            // Runs on the OkHttp thread after the post, so the callback may run
                            // before or after the graph is in the cache.
                            cache.putPlanarGraph(floorIds, planarGraph);
                        } else {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(DataException.dataFormatError());
                                }
                            });
                        }
                    } else {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(DataException.serviceBodyNull());
                            }
                        });
                    }
                } else {
                    // Non-200 responses and responses without a body share the serviceBodyNull
                    // failure.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                }
            }
        });
    }


    /**
     * Same request and status handling as requestPlanarGraph, but the cache is never read, so
     * every call downloads; the parsed graph is still cached for the plain variant.
     */
    @Override
    public void requestPlanarGraphWithLocalDownload(String floorId, LocalCallBack<PlanarGraph> callback) {
        // Logged at error level on every call, not only on failures.
        Log.e("CindyDataSource","requestPlanarGraphWithLocalDownload: ");
         if (StringUtils.isEmpty(floorId)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("floorId error"));
                }
            });
            return;
        }
        // Final copy so the anonymous Callback can pass it to the parser and the cache.
        final String floorIds = floorId;
        String url = String.format("http://api.maps.example:8088/MapData/%s?coordinateType=2&type=", floorId);
        final Call call = client.newCall(Utils.buildGetRequest(url));
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                synchronized (calls) {
                    calls.remove(call);
                }
                // Canceled calls end silently, matching the other request methods.
                if (call.isCanceled()) {
                    return;
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                synchronized (calls) {
                    calls.remove(call);
                }
                // Same gate as the plain variant: only status 200 with a body goes on to parsing.
                if (response.code() == 200 && response.body() != null) {
                    // Final because the posted Runnable below captures the raw text as well as the
                    // parsed graph.
                    final String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    if (!StringUtils.isEmpty(body)) {
                        final PlanarGraph planarGraph = DataFormat.formatPlanarGraph(floorIds, body);
                        if (null != planarGraph) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The LocalCallBack receives the raw JSON text next to the
                                    // parsed graph.
                                    callback.onResponse(planarGraph,body);
                                }
                            });
                            // Written after the post, from the OkHttp thread.
                            cache.putPlanarGraph(floorIds, planarGraph);
                        } else {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body that failed to parse is reported as dataFormatError.
                                    callback.onFailure(DataException.dataFormatError());
                                }
                            });
                        }
                    } else {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(DataException.serviceBodyNull());
                            }
                        });
                    }
                } else {
                    // Any status other than 200 is reported as serviceBodyNull.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                }
            }
        });
    }


    /**
     * Empty body: the callback is never invoked for this request.
     */
    @Override
    public void requestAllMapDataWithBuildId(String buildingId, CallBack<List<FloorDataModel>> callback) {

    }

    /**
     * Always fails: no request is made, and the IllegalArgumentException is posted to the main
     * thread.
     */
    @Override
    public void requestFloorWithMap(String mapId, final CallBack<List<FloorDataModel>> callback) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new IllegalArgumentException("no implements !!!"));
            }
        });
    }


    /**
     * Cache-first floor list for a building; the structure matches requestPlanarGraph, but the
     * parser is formatFloorData with the Cindy key names.
     */
    @Override
    public void requestFloorWithBuilding(String buildingId, final CallBack<List<FloorDataModel>> callback) {
        // An empty building id is rejected before the cache or the network is touched.
        if (StringUtils.isEmpty(buildingId)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("buildingId error"));
                }
            });
            return;
        }
        // Looked up once; a non-null list, even an empty one, is returned as is and then stored
        // again under the same key.
        final List<FloorDataModel> floorDataModels = cache.loadFloorDataWithBuilding(buildingId);
        if (floorDataModels != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(floorDataModels);
                }
            });
            cache.putFloorDataWithBuilding(buildingId, floorDataModels);
            return;
        }
        // Final copy used as the cache key once the response arrives.
        final String buildId = buildingId;
        // The formatted URL is percent-decoded with the platform default charset, so an id such as
        // "a%20b" becomes "a b" and a '+' becomes a space.
        String url = URLDecoder.decode(String.format("http://api.maps.example:8088/MapData/ByBuilding/%s/floors?coordinateType=2&f0Enable=0", buildingId));

        final Call call = client.newCall(Utils.buildGetRequest(url));
        // Registered before enqueue so cancelAll can reach the call even before OkHttp starts it.
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                synchronized (calls) {
                    calls.remove(call);
                }
                // Canceled calls end silently.
                if (call.isCanceled()) {
                    return;
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                synchronized (calls) {
                    calls.remove(call);
                }
                // Only HTTP 200 with a body is parsed; other statuses fall to serviceBodyNull.
                if (response.code() == 200 && response.body() != null) {
                    String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    if (!StringUtils.isEmpty(body)) {
                        // Parsed with the lowercase Cindy keys; entries named "F0" are dropped and
                        // the rest are sorted by descending seq.
                        final List<FloorDataModel> models = DataFormat.formatFloorData(DataFormatConstants.CindyDataFormatConstants, body);
                        // Both a null result (unparseable JSON) and an empty list end in
                        // serviceBodyNull, unlike the planar graph path, which uses
                        // dataFormatError.
                        if (models != null && models.size() != 0) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(models);
                                }
                            });
                            // The list is cached only when it is non-empty.
                            cache.putFloorDataWithBuilding(buildId, models);
                        } else {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(DataException.serviceBodyNull());
                                }
                            });
                        }
                    } else {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(DataException.serviceBodyNull());
                            }
                        });
                    }
                } else {
                    // Non-200 or bodiless responses fail with serviceBodyNull.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                }
            }
        });
    }

    /**
     * Cancels every tracked call, empties the list and removes every pending post on this handler,
     * so results already queued for the main thread are dropped too. Because handler belongs to
     * this instance, only its own posts are affected. Unlike the base class, it does not touch the
     * POI searcher.
     */
    @Override
    public void cancelAll() {
        synchronized (calls) {
            for (Call c : calls) {
                // A cancelled call later reaches onFailure, where isCanceled makes it return
                // silently.
                c.cancel();
            }
            calls.clear();
        }
        // Passing null as the token removes all of this handler's callbacks and messages.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Network-only floor list for a building: no cache read, the raw body is passed to the
     * LocalCallBack, and a non-empty result is still cached.
     */
    @Override
    public void requestFloorWithBuildingLocalDownload(String buildingId, final LocalCallBack<List<FloorDataModel>> callback) {
        // Logged at error level on every call.
        Log.e("CindyDataSource","requestFloorWithBuildingLocalDownload: ");
        // An empty id is rejected without a request.
        if (StringUtils.isEmpty(buildingId)) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("buildingId error"));
                }
            });
            return;
        }
        final String buildId = buildingId;
        // Decoded the same way as in requestFloorWithBuilding, so percent escapes in the id are
        // decoded before the request is built.
        String url = URLDecoder.decode(String.format("http://api.maps.example:8088/MapData/ByBuilding/%s/floors?coordinateType=2&f0Enable=0", buildingId));

        final Call call = client.newCall(Utils.buildGetRequest(url));
        // Tracked so cancelAll can cancel it.
        synchronized (calls) {
            calls.add(call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                synchronized (calls) {
                    calls.remove(call);
                }
                // A cancelled download reports nothing.
                if (call.isCanceled()) {
                    return;
                }
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                synchronized (calls) {
                    calls.remove(call);
                }
                // Only HTTP 200 with a body goes on to parsing.
                if (response.code() == 200 && response.body() != null) {
                    // Final so the posted Runnable can hand the raw text to the callback.
                    final String body;
                    try {
                        body = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    if (!StringUtils.isEmpty(body)) {
                        final List<FloorDataModel> models = DataFormat.formatFloorData(DataFormatConstants.CindyDataFormatConstants, body);
                        // A null or empty floor list is reported as serviceBodyNull.
                        if (models != null && models.size() != 0) {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The caller gets both the parsed floors and the JSON they
                                    // came from.
                                    callback.onResponse(models,body);
                                }
                            });
                            // Cached after posting, from the OkHttp thread.
                            cache.putFloorDataWithBuilding(buildId, models);
                        } else {
                            runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure(DataException.serviceBodyNull());
                                }
                            });
                        }
                    } else {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(DataException.serviceBodyNull());
                            }
                        });
                    }
                } else {
                    // Any other status ends in serviceBodyNull.
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                }
            }
        });
    }
}
