/*
 * Stand-in for NoHttp's rest.RequestQueue (com.yanzhenjie.nohttp:nohttp 1.1.x), which is not served:
 * sends each added request with okhttp3 (timeouts from NoHttp.initialize) and calls the listener on
 * the main thread: onStart, then onSucceed with the body of any HTTP answer or onFailed with the
 * exception, then onFinish. stop() cancels what is still pending and delivers nothing more.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class RequestQueue {

    private static final String TAG = "NoHttp";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Call> pending = new ArrayList<>();
    private volatile boolean stopped;

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        NoHttp.Config config = NoHttp.getConfig();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(config.getConnectTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.getReadTimeout(), TimeUnit.MILLISECONDS)
                .build();
        String body = request.jsonBody == null ? "" : request.jsonBody;
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(request.url)
                .method(request.method.name(), RequestBody.create(JSON, body))
                .build();
        if (Logger.isDebug()) {
            Log.d(TAG, request.method + " " + request.url + " " + body);
        }
        Call call = client.newCall(httpRequest);
        synchronized (pending) {
            pending.add(call);
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                finish(call, what, listener, new Response<T>(null, e), false);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String text = response.body().string();
                finish(call, what, listener, new Response<>(request.parse(text), null), true);
            }
        });
    }

    private <T> void finish(Call call, final int what, final OnResponseListener<T> listener,
                            final Response<T> response, final boolean succeeded) {
        synchronized (pending) {
            pending.remove(call);
        }
        if (Logger.isDebug()) {
            Log.d(TAG, "what " + what + (succeeded ? " answered: " + response.get() : " failed: " + response.getException()));
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            }
        });
    }

    private void deliver(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    runnable.run();
                }
            }
        });
    }

    public void stop() {
        stopped = true;
        synchronized (pending) {
            for (Call call : pending) {
                call.cancel();
            }
            pending.clear();
        }
    }
}
