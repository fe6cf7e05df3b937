/*
 * Fetches fingerprint-related data with HTTP GET on a dedicated background HandlerThread and
 * passes the raw response text to a RequestListener. Each public request method posts a task to
 * the thread's Handler. The task checks its ID, builds the endpoint URL and calls doRequest with
 * code 1, 2 or 3. That code picks which listener callback gets the body, or which error code is
 * reported. All tasks share one Looper, so requests run one at a time in posting order. The thread
 * starts in the constructor, so requests can be posted as soon as the object exists.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.midaza.outlinelibrary.utils.PLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FingerRequester {
    public static final String TAG = "f";
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Set while doRequest is in progress; a call that finds it set returns at once without any
     * listener callback.
     */
    private boolean requesting = false;
    /**
     * Starts as the no-op EMPTY listener so doRequest can call it without null checks; the
     * constructor replaces it only with a non-null listener.
     */
    private RequestListener listener = RequestListener.EMPTY;
    private Context context;

    public interface RequestListener {
        /**
         * Null-object listener whose callbacks do nothing, used when no listener is supplied.
         */
        RequestListener EMPTY = new RequestListener() {
            @Override
            public void onBeaconsResult(String result) {
            }

            @Override
            public void onFingersResult(String result) {
            }

            @Override
            public void onTimeStampResult(String result) {
            }

            @Override
            public void onError(int errorCode) {
            }
        };

        void onBeaconsResult(String result);

        void onFingersResult(String result);

        void onTimeStampResult(String result);

        /**
         * Receives 3, 4 or 5 when request code 1, 2 or 3 fails, and 10010 for a failure with any
         * other code.
         */
        void onError(int errorCode);
    }

    /** * @param requestListener 请求监听 */
    public FingerRequester(RequestListener requestListener, Context context) {
        this.context = context;
        setup(requestListener);
    }

    /**
     * 配置handler
     */
    private void setup(RequestListener requestListener) {
        // The handler is bound to this thread's looper, so every posted Runnable, and with it
        // every network call, runs on this background thread.
        handlerThread = new HandlerThread("httpget");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        if (requestListener != null) {
            this.listener = requestListener;
        }
    }

    /**
     * 根据不同的地址请求不同类型的数据
     *
     * @param urlStr      请求地址
     * @param requestCode 1：根据地址获取楼层简要信息，2：获取指定楼层的指纹信息，3：获取指定楼层最近的更新时间
     */
    private void doRequest(String urlStr, int requestCode) {
        // Success means HTTP 200: the whole body is read into memory and passed to the callback
        // chosen by requestCode. Any other status, a malformed URL or an IO failure reports the
        // same error code for that request, e.g. requestCode 2 gives onError(4). An unknown
        // requestCode with status 200 produces no callback at all.
        try {
            if (requesting) {
                return;
            }
            requesting = true;
            PLog.d(context, TAG, "run: requestInner " + urlStr);
            URL url = new URL(urlStr);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = httpURLConnection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
                int len = -1;
                byte[] buf = new byte[1024];
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
                // Decodes the bytes with the platform default charset.
                String res = new String(out.toByteArray());
                // Bodies of 10000 bytes or more are not logged, which keeps large responses out of
                // the log.
                if (res.getBytes().length < 10000) {
                    PLog.d(context, TAG, "run: RequestRunnable result " + res);
                }
                switch (requestCode) {
                    case 1:
                        listener.onBeaconsResult(res);
                        break;
                    case 2:
                        listener.onFingersResult(res);
                        break;
                    case 3:
                        listener.onTimeStampResult(res);
                        break;
                }
                httpURLConnection.disconnect();
            } else {
                switch (requestCode) {
                    case 1:
                        listener.onError(3);
                        break;
                    case 2:
                        listener.onError(4);
                        break;
                    case 3:
                        listener.onError(5);
                        break;
                    default:
                        listener.onError(10010);
                        break;
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            switch (requestCode) {
                case 1:
                    listener.onError(3);
                    break;
                case 2:
                    listener.onError(4);
                    break;
                case 3:
                    listener.onError(5);
                    break;
                default:
                    listener.onError(10010);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            switch (requestCode) {
                case 1:
                    listener.onError(3);
                    break;
                case 2:
                    listener.onError(4);
                    break;
                case 3:
                    listener.onError(5);
                    break;
                default:
                    listener.onError(10010);
                    break;
            }
        }
        // Cleared after success and after both caught failures, so the next request can run.
        requesting = false;
    }

    /**
     * 根据bdId请求楼层简要信息
     *
     * @param bdId 建筑ID
     */
    public void requestSimpleBeacons(final String bdId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PLog.d(context, TAG, "requestSimpleBeacons: bdId" + bdId);
                // A null or empty ID is only logged; no request is made and the listener gets no
                // callback.
                if (TextUtils.isEmpty(bdId)) {
                    PLog.d(context, TAG, "requestSimpleBeacons: bdId不能为空");
                    return;
                }
                // The building ID goes into the URL path; a 200 body goes to onBeaconsResult, and
                // failures report code 3.
                String url = String.format("https://positioning-api.example/api/FingerPrint/ByBuilding/%s/MinorToFloor", bdId);
                PLog.d(context, TAG, "requestSimpleBeacons: url " + url);
                doRequest(url, 1);
            }
        });
    }

    /**
     * 根据floorId获取floorId对应的指纹
     *
     * @param floorId 楼层ID
     */
    public void requestFingers(final String floorId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PLog.d(context, TAG, "requestFingers: floorId " + floorId);
                if (TextUtils.isEmpty(floorId)) {
                    PLog.d(context, TAG, "requestFingers: floorId不能为空");
                    return;
                }
                // A 200 body goes to onFingersResult; failures report code 4.
                String url = String.format("https://fingerprint-source.example/fingerprints/%s.json", floorId);
                PLog.d(context, TAG, "requestFingers: url " + url);
                doRequest(url, 2);
            }
        });
    }


    /**
     * 根据fingerId获取最后一次指纹的更新时间
     *
     * @param fingerId 指纹ID
     */
    public void requestLastDateTime(final String fingerId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PLog.d(context, TAG, "requestLastDateTime: fingerId " + fingerId);
                if (TextUtils.isEmpty(fingerId)) {
                    PLog.d(context, TAG, "requestLastDateTime: fingerid不能为空");
                    return;
                }
                // A 200 body goes to onTimeStampResult; failures report code 5.
                String url = String.format("https://positioning-api.example/api/FingerPrint/TimeStamp/%s", fingerId);
                PLog.d(context, TAG, "requestLastDateTime: url " + url);
                doRequest(url, 3);
            }
        });
    }
}
