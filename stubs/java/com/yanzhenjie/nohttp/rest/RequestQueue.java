/*
 * Stand-in for NoHttp's RequestQueue (com.yanzhenjie.nohttp.rest, not served), on okhttp3: each
 * added request runs on the queue's worker thread, in order; onStart, onSucceed or onFailed and
 * onFinish are posted to the main thread. After stop no further request runs.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Logger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

public class RequestQueue {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient client;
    /**
     * One worker runs the requests strictly one after another, where NoHttp's default queue runs
     * several at once.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public RequestQueue(OkHttpClient client) {
        this.client = client;
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (worker.isShutdown()) {
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                Response<T> response;
                boolean succeed;
                try {
                    String body = request.jsonBody == null ? "" : request.jsonBody;
                    okhttp3.Request call = new okhttp3.Request.Builder().url(request.url)
                            .method(request.method.name(), RequestBody.create(JSON, body)).build();
                    try (okhttp3.Response answer = client.newCall(call).execute()) {
                        // Any non-2xx answer counts as a failure in this stub; NoHttp hands such
                        // answers to onSucceed with their response code.
                        if (!answer.isSuccessful()) {
                            throw new IOException("HTTP " + answer.code());
                        }
                        response = new Response<>(request.parse(answer.body().bytes()), null);
                        succeed = true;
                    }
                } catch (Exception e) {
                    response = new Response<>(null, e);
                    succeed = false;
                }
                Logger.d(request.url + " -> " + (succeed ? response.get() : response.getException()));
                final Response<T> result = response;
                final boolean ok = succeed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSucceed(what, result);
                        } else {
                            listener.onFailed(what, result);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    public void stop() {
        worker.shutdownNow();
    }
}
