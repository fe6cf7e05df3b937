/*
 * Stand-in for NoHttp (com.yanzhenjie.nohttp:nohttp 1.1.x, not served): only the members the
 * positioning SDK calls, on okhttp3. Requests run on a worker thread; results reach the listener
 * on the main thread, as NoHttp delivers them.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NoHttp {

    private static Config config = new Config();

    /**
     * Ignores the context, which NoHttp's initialize keeps; only the two timeouts are used here,
     * by queues made afterwards.
     */
    public static void initialize(Context context, Config initConfig) {
        config = initConfig;
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(byte[] body) {
                return new String(body);
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue(new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build());
    }

    public static class Config {
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;

        public Config setConnectTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Config setReadTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }
    }
}
