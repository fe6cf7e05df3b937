/*
 * Posts each report as a JSON body to host plus port through the shared NoHttpQueue. Requests are
 * numbered with a rising sequence, and their ids are kept in send order in pendingIds. A success
 * for a still-pending id drops all older pending ids, so it stays first in the list. A success
 * whose id was already dropped is only logged. After removeDelay, a timeout message drops ids
 * older than its own. init() must run before send(), because send() uses the queue and list that
 * init() creates.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.network.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.midaza.outlinelibrary.positionsdk.positioning.network.PositionCallback;
import com.midaza.outlinelibrary.positionsdk.positioning.network.PositionClient;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.List;
import java.util.Vector;

/**
 * http 定位上报
 */

public class HttpPositionClient implements PositionClient {
    public static final String TAG = "b";
    private NoHttpQueue nohttpQueue;
    private PositionCallback callback;
    /**
     * Used both as NoHttp's "what" value and, as a string, as the pending id; it is incremented
     * only after a send is queued.
     */
    private volatile int requestSeq = 0;
    private int port = 40000;
    private int removeDelay = 2000;
    private String host = "http://rtls1.example:";
    /**
     * Built once from the initial host and port; setPort and setHost rebuild it.
     */
    private String url = host + port;
    private List<String> pendingIds;

    @Override
    public void setPort(int port) {
        this.port = port;
        url = host + this.port;
    }

    @Override
    public void init(Context context) {
        nohttpQueue = NoHttpQueue.getInstance();
        nohttpQueue.init(context);
        // Vector's methods are synchronized, so response callbacks and the timeout handler can
        // change the list while send() adds to it.
        pendingIds = new Vector<String>();
    }

    @Override
    public void setCallback(PositionCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean cancelAll() {
        if (nohttpQueue != null) {
            nohttpQueue.stop();
        }
        return true;
    }

    @Override
    public synchronized boolean send(String msg) {

        Log.d(TAG, "request: url " + url + " msg " + msg);
        Request<String> request = NoHttp.createStringRequest(this.url, RequestMethod.POST);
        request.setDefineRequestBodyForJson(msg);
        // The request is queued before its id is recorded, under the same sequence number.
        nohttpQueue.add(requestSeq, request, responseListener);
        pendingIds.add(String.valueOf(requestSeq));

        Message m = Message.obtain();
        m.what = 1000;
        m.obj = String.valueOf(requestSeq);
        // The timeout message carries the id string; with the default 2000 ms delay, a request
        // sent at t times out at t+2000.
        timeoutHandler.sendMessageDelayed(m, removeDelay);

        requestSeq++;
        return true;
    }

    @Override
    public void setRemoveDelay(int delay) {
        removeDelay = delay;
    }

    @Override
    public void setHost(String host) {
        this.host = host;
        url = this.host + port;
    }

    @Override
    public boolean stop() {
        if (nohttpQueue != null) {
            nohttpQueue.stop();
        }
        return true;
    }

    private void notifyFailure() {
        if (callback != null) {
            callback.onError();
        }
    }

    private void notifySuccess(String str) {
        if (callback != null) {
            callback.onSuccess(str);
        }
    }

    private OnResponseListener<String> responseListener = new OnResponseListener<String>() {
        @Override
        public void onStart(int what) {

        }

        @Override
        public void onSucceed(int what, Response<String> response) {
            String id = String.valueOf(what);

            Log.d(TAG, "nohttpRequest onSucceed: " + response.get());
            // If pending ids are [3,4,5], success for 5 removes 3 and 4, leaving [5], then
            // reports. Success for 3 removes nothing and reports.
            if (pendingIds.contains(id)) {
                while (pendingIds.indexOf(id) > 0) {
                    if (timeoutHandler.hasMessages(1000, pendingIds.get(0))) {
                        timeoutHandler.removeMessages(1000, pendingIds.get(0));
                    }
                    pendingIds.remove(0);
                }
                notifySuccess(response.get());
            } else {
                // The id was already dropped by a newer success or a timeout, so this response is
                // not reported.
                Log.d(TAG, "onSucceed: 数据被冲掉");
            }
        }

        @Override
        public void onFailed(int what, Response<String> response) {
            String id = String.valueOf(what);
            if (pendingIds.contains(id)) {
                // Only this request's id is removed; onError is reported whether or not the id was
                // still pending.
                pendingIds.remove(id);
            }
            response.getException().printStackTrace();
            notifyFailure();
        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the client.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                String id = (String) msg.obj;
                // A timeout drops only older ids and leaves the timed-out id itself. For example,
                // [1,2,3] with a timeout for 2 becomes [2,3].
                while (pendingIds.indexOf(id) > 0) {
                    pendingIds.remove(0);
                }
            }
        }
    };

}
