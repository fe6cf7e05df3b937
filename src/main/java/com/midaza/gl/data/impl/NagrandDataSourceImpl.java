/*
 * Fetches floor lists and per-floor planar graphs over HTTP and delivers every outcome on the
 * Android main thread. Each request method checks its id and may answer from the injected
 * IDataSourceCache. Otherwise it enqueues an OkHttp call whose handlers parse the body through
 * DataFormat and post success or failure via postToMain. A call stays in pendingCalls from just
 * before enqueue until one of its handlers runs, so cancelAll can cancel what is in flight and
 * drop callbacks already queued for the main thread. All instances share the client from
 * OkHttpClientProvider, and with it one on-disk HTTP cache.
 */
package com.midaza.gl.data.impl;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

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
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class NagrandDataSourceImpl extends AbstractDataSource {

    /**
     * The caller's thread adds to this list and OkHttp worker threads remove from it, hence the
     * synchronized wrapper. Iterating it still needs an explicit lock on the list, which cancelAll
     * takes.
     */
    private List<Call> pendingCalls = Collections.synchronizedList(new ArrayList<Call>());

    private OkHttpClient client;

    private final Handler mainHandler;

    private final String apiKey;

    /**
     * Never null after construction. A null argument is replaced by SimpleIDataSourceCache, whose
     * loads always return null, so every request then goes to the network.
     */
    private IDataSourceCache cache = null;


    public NagrandDataSourceImpl(String ak, IDataSourceCache cache) {
        this.apiKey = ak;
        this.cache = (cache != null) ? cache : new SimpleIDataSourceCache();
        client = OkHttpClientProvider.getClient();
        // Bound to the main looper, so callbacks run there whichever thread called a request
        // method or received the response.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Every callback in this class goes through here, including argument errors and cache hits.
     * Callers therefore always get their result later on the main thread, never inside the request
     * call itself.
     */
    private void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    @Override
    public void cancelAll() {
        // The synchronized list's iterator is not locked by itself. Holding the list's monitor
        // stops handler threads from removing calls while the loop walks it.
        synchronized (pendingCalls) {
            for (Call call : pendingCalls) {
                if (!call.isCanceled()) {
                    // A cancelled call that has not yet answered reaches onFailure, where the
                    // isCanceled check keeps the user callback from firing.
                    call.cancel();
                }
            }
            pendingCalls.clear();
        }
        // Passing null removes every runnable this handler has queued, so results already posted
        // but not yet run are dropped as well.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void clearCache() {
        // Any exception from the HTTP cache is swallowed, including a null returned by
        // client.cache(), so the IDataSourceCache below is still cleared.
        if (client != null) {
            try {
                client.cache().evictAll();
            } catch (Exception ignored) {
            }
        }
        cache.clear();
    }

    @Override
    public void requestFloorWithBuilding(String buildingId, final CallBack<List<FloorDataModel>> callback) {
        // An empty id never reaches the network, and the failure is still posted rather than
        // thrown.
        if (StringUtils.isEmpty(buildingId)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("buildingId error"));
                }
            });
            return;
        }

        final List<FloorDataModel> cacheData = cache.loadFloorDataWithBuilding(buildingId);
        // On a hit the network is skipped entirely and the same list is written back under the
        // same key. With the default SimpleIDataSourceCache this branch is never taken.
        if (cacheData != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(cacheData);
                }
            });
            cache.putFloorDataWithBuilding(buildingId, cacheData);
            return;
        }

        String url = String.format("http://mapdata.example/api/MapData/floor/bybuilding/%s?coordinateType=2",
                buildingId);
        // URLDecoder.decode turns percent-escapes in the assembled URL back into raw characters
        // and turns '+' into spaces before the request is built.
        url = URLDecoder.decode(url);
        Call call = client.newCall(Utils.buildGetRequest(url));
        // The call is added before enqueue, so a cancelAll issued right after this method returns
        // can still find it.
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                // Removal comes first on every path, so a finished call never stays in
                // pendingCalls.
                pendingCalls.remove(call);
                // A cancelled call ends silently: the caller gets neither onFailure nor
                // onResponse.
                if (call.isCanceled()) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                pendingCalls.remove(call);
                if (response.body() == null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    // string() has already failed to read the body. The error is routed through
                    // this handler's own onFailure, so it gets the same cancelled check and
                    // main-thread post as a network error.
                    onFailure(call, e);
                    return;
                }
                if (StringUtils.isEmpty(body)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final List<FloorDataModel> floorData = DataFormat.formatFloorData(DataFormatConstants.NagrandDataFormatConstants, body);
                // A null or empty parse result is reported with the same body-null failure as a
                // missing or empty body, so callers cannot tell these cases apart.
                if (floorData == null || floorData.size() == 0) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(floorData);
                    }
                });
                // The post only queues the callback, so this cache write usually runs on the
                // worker thread before the callback runs on the main thread.
                cache.putFloorDataWithBuilding(buildingId, floorData);
            }
        });
    }

    @Override
    public void requestFloorWithMap(String mapId, final CallBack<List<FloorDataModel>> callback) {
        // Unlike the building lookup, there is no empty-id check here. A null or empty mapId goes
        // to the cache lookup and is formatted into the URL unchanged, and String.format renders
        // null as the text null.
        final List<FloorDataModel> cacheData = cache.loadFloorDataWithMap(mapId);
        if (cacheData != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onResponse(cacheData);
                }
            });
            cache.putFloorDataWithMap(mapId, cacheData);
            return;
        }

        String url = String.format("http://mapdata.example/api/MapData/floor/bymap/%s?coordinateType=2",
                mapId);
        url = URLDecoder.decode(url);
        Call call = client.newCall(Utils.buildGetRequest(url));
        pendingCalls.add(call);
        // These handlers match requestFloorWithBuilding step for step. Only the cache key written
        // on success differs.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                pendingCalls.remove(call);
                if (call.isCanceled()) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                pendingCalls.remove(call);
                if (response.body() == null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (StringUtils.isEmpty(body)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final List<FloorDataModel> floorData = DataFormat.formatFloorData(DataFormatConstants.NagrandDataFormatConstants, body);
                if (floorData == null || floorData.size() == 0) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(floorData);
                    }
                });
                cache.putFloorDataWithMap(mapId, floorData);
            }
        });
    }

    @Override
    public void requestPlanarGraph(final String f_id, final CallBack<PlanarGraph> callback) {
        if (StringUtils.isEmpty(f_id)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("floorId error"));
                }
            });
            return;
        }

        // The API key is sent only with geojson requests. This URL is not passed through
        // URLDecoder, so the floor id and key go into the request as given.
        String url = String.format("http://mapdata.example/api/MapData/geojson/%s?coordinateType=2&key=%s",
                f_id, apiKey);
        // The planar-graph cache is written on success but never read in this method, so every
        // call reaches OkHttp, which may still answer from its disk cache.
        Call call = client.newCall(Utils.buildGetRequest(url));
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                pendingCalls.remove(call);
                if (call.isCanceled()) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                pendingCalls.remove(call);
                if (response.body() == null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (StringUtils.isEmpty(body)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                // formatPlanarGraph also receives the floor id. A null result here is reported as
                // dataFormatError, not the body-null failure used for empty floor lists.
                final PlanarGraph planarGraph = DataFormat.formatPlanarGraph(f_id, body);
                if (planarGraph != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(planarGraph);
                        }
                    });
                    cache.putPlanarGraph(f_id, planarGraph);
                } else {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.dataFormatError());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void requestFloorWithBuildingLocalDownload(String buildingId, final LocalCallBack<List<FloorDataModel>> callback) {
        if (StringUtils.isEmpty(buildingId)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("buildingId error"));
                }
            });
            return;
        }
        // The request matches requestFloorWithBuilding, but this variant neither reads nor writes
        // IDataSourceCache. On success it also hands over the raw response text.
        String url = String.format("http://mapdata.example/api/MapData/floor/bybuilding/%s?coordinateType=2",
                buildingId);
        url = URLDecoder.decode(url);
        Call call = client.newCall(Utils.buildGetRequest(url));
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                pendingCalls.remove(call);
                if (call.isCanceled()) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                pendingCalls.remove(call);
                if (response.body() == null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (StringUtils.isEmpty(body)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final List<FloorDataModel> floorData = DataFormat.formatFloorData(DataFormatConstants.NagrandDataFormatConstants, body);
                if (floorData == null || floorData.size() == 0) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The LocalCallBack receives the parsed list together with the exact text
                        // it was parsed from.
                        callback.onResponse(floorData, body);
                    }
                });
            }
        });
    }

    /**
     * The method returns without ever invoking the callback, so neither onResponse nor onFailure
     * arrives for this request.
     */
    @Override
    public void requestAllMapDataWithBuildId(String buildId, CallBack<List<FloorDataModel>> callback) {
        //Nagrand not supported
        return;
    }

    /**
     * Like requestPlanarGraph, this method reads no cache but stores a successful graph in it.
     * Success also passes the raw geojson text to the LocalCallBack.
     */
    @Override
    public void requestPlanarGraphWithLocalDownload(final String f_id, final LocalCallBack<PlanarGraph> callback) {
        if (StringUtils.isEmpty(f_id)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new IllegalArgumentException("floorId error"));
                }
            });
            return;
        }

        String url = String.format("http://mapdata.example/api/MapData/geojson/%s?coordinateType=2&key=%s",
                f_id, apiKey);
        Call call = client.newCall(Utils.buildGetRequest(url));
        pendingCalls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                pendingCalls.remove(call);
                if (call.isCanceled()) {
                    return;
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                pendingCalls.remove(call);
                if (response.body() == null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (StringUtils.isEmpty(body)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.serviceBodyNull());
                        }
                    });
                    return;
                }
                // The body string is captured as final, so the runnable posted below can hand the
                // same text to the callback after this handler has returned.
                final PlanarGraph planarGraph = DataFormat.formatPlanarGraph(f_id, body);
                if (planarGraph != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(planarGraph, body);
                        }
                    });
                    cache.putPlanarGraph(f_id, planarGraph);
                } else {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(DataException.dataFormatError());
                        }
                    });
                }
            }
        });
    }

    private static class Constants {

    }

}
