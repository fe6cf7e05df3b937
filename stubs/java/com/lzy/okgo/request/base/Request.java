/*
 * Stand-in for OkGo's com.lzy.okgo.request.base.Request (see com.lzy.okgo.OkGo): builds the
 * OkHttp request, runs it, and answers the callback on the main thread. As in OkGo, a 404 or a
 * 5xx answer and a failed connection go to onError; any other answer is converted and goes to
 * onSuccess.
 */
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    protected final String url;
    protected Object tag;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract okhttp3.Request.Builder builder();

    public void execute(final Callback<T> callback) {
        okhttp3.Request request = builder().url(url).tag(tag).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response answer = response) {
                    int code = answer.code();
                    if (code == 404 || code >= 500) {
                        deliver(callback, null, new IOException("HTTP " + code + " " + answer.message()));
                    } else {
                        deliver(callback, callback.convertResponse(answer), null);
                    }
                } catch (Throwable t) {
                    deliver(callback, null, t);
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, T body, final Throwable error) {
        final Response<T> response = new Response<>(body, error);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
