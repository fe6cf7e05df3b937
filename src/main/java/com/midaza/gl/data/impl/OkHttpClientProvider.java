/*
 * Builds one process-wide OkHttpClient and hands it out through getClient. The client has
 * ten-second connect and read timeouts and a 30 MiB (30 * 1024 * 1024 bytes) disk cache under
 * external storage. InstanceHolder creates it lazily on first access. A network interceptor
 * rewrites every response so the cache treats it as fresh for ten minutes.
 */
package com.midaza.gl.data.impl;

import android.os.Environment;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpClientProvider {

    private OkHttpClient client;

    private OkHttpClientProvider() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        Cache cache = new Cache(new File(cacheDirPath), 30 * 1024 * 1024);
        builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .cache(cache);
        builder.addNetworkInterceptor(new CacheInterceptor());
        client = builder.build();
    }

    private static OkHttpClientProvider getInstance() {
        return InstanceHolder.instance;
    }

    public static OkHttpClient getClient() {
        return getInstance().client;
    }

    /**
     * Static initialisation of this class finishes before InstanceHolder runs the constructor, so
     * this path is already set when the Cache is created.
     */
    private static final String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/nagrandCache";

    private static class CacheInterceptor implements Interceptor {

        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            // 60 * 10 gives max-age=600, ten minutes, replacing whatever caching headers the
            // server sent before the response reaches the disk cache.
            Response response = chain.proceed(chain.request());
            // this will override pragma header
            return response.newBuilder()
                    .removeHeader("pragma")
                    .header("Cache-Control", "max-age=" + 60 * 10)
                    .build();
        }

    }

    private static class InstanceHolder {
        private static OkHttpClientProvider instance = new OkHttpClientProvider();
    }

}
