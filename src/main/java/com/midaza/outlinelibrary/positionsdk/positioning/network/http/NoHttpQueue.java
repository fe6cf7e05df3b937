/*
 * Keeps one shared NoHttp request queue behind a lazily created singleton. init() creates the
 * queue and configures NoHttp with 30-second connect and read timeouts. add() and stop() forward
 * to that queue, so init() must run before either.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.network.http;

import android.content.Context;

import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 定位上报数据 请求队列
 */

public class NoHttpQueue {

    private RequestQueue requestQueue;
    private static NoHttpQueue instance;

    public static synchronized NoHttpQueue getInstance() {
        if (instance == null) {
            synchronized (NoHttpQueue.class) {
                if (instance == null) {
                    instance = new NoHttpQueue();
                }
            }
        }
        return instance;
    }

    private NoHttpQueue() {

    }

    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        requestQueue.add(what, request, listener);
    }

    public void init(Context context) {
        // Each init() replaces the queue without stopping the previous one, and requests already
        // added stay on the old queue.
        requestQueue = NoHttp.newRequestQueue();
        // 为所有的请求设置超时时间
        NoHttp.initialize(context,new NoHttp.Config()
                .setConnectTimeout(30 * 1000) // 连接服务器超时时间
                .setReadTimeout(30 * 1000) // 服务器响应超时时间
        );

        // 设置NoHttp打开调试模式，这样运行时才可以看到日志。
        Logger.setDebug(true);

    }

    public void stop() {
        requestQueue.stop();
    }

}
