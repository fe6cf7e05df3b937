/*
 * Bridges a web map page in an X5WebView and native code in both directions. The constructor
 * registers this object as javaInterface, so page scripts can call the @JavascriptInterface
 * methods. Those methods either load floor JSON from the app's assets and send it back to the page
 * through requestWeb, or pass navigation and route results on to the H5ResultListener. Methods
 * that report results call mH5ResultListener without a null check, so setmH5ResultListener must be
 * called before the page can invoke them.
 */
package com.midaza.outlinelibrary.utils;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import cn.midaza.h5calllibpalmap.X5WebView;

import com.midaza.gl.utils.TextResourceReader;
import com.midaza.outlinelibrary.listerer.H5ResultListener;
import com.tencent.smtt.sdk.ValueCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CallBack {
    private static final String JAVA_INTERFACE = "javaInterface";

    private Context mContext;
    private X5WebView mX5WebView;
    /**
     * Handler() binds to the looper of the thread that builds this object, so construct it on the
     * main thread for posted calls to run there.
     */
    private Handler mainHandler = new Handler();
    private Runnable mainRunnable;


    public H5ResultListener mH5ResultListener;

    public H5CallBack(Context context, X5WebView x5WebView) {
        mContext = context;
        this.mX5WebView = x5WebView;
        mX5WebView.addJavascriptInterface(this, JAVA_INTERFACE);
    }

    public void setmH5ResultListener(H5ResultListener mH5ResultListener) {
        this.mH5ResultListener = mH5ResultListener;
    }

    /**
     * Bridge methods are not called on the UI thread, so the script call is posted to mainHandler.
     * jsonData is inserted unchanged as the function argument and must already be a valid script
     * expression, such as a JSON object.
     */
    private void requestWeb(final String methodName, final String jsonData) {
        mainRunnable = new Runnable() {
            @Override
            public void run() {
                mX5WebView.evaluateJavascript("javascript:" + methodName + "(" + jsonData + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        };
        mainHandler.post(mainRunnable);
    }


    /**
     * H5只获取数据
     */
    @JavascriptInterface
    public void nativeFloorLoading(String floorId) {
        // The asset text is inserted raw as "data", so the file must hold valid JSON. A missing
        // asset throws in the reader, so the empty "data" branch is not reached.
        String mapData = TextResourceReader.readTextFileFromAssets(mContext, "localMap/" + floorId + "_MP.json");
        String json;
        if (mapData != null) {
            // JSONObject.quote wraps and escapes the floor id, so a quote inside it cannot break
            // the surrounding JSON.
            json = "{\"floorId\":" + JSONObject.quote(floorId) + ",\"data\":" + mapData + "}";
        } else {
            json = "{\"floorId\":" + JSONObject.quote(floorId) + ",\"data\":\"\"}";
        }
        requestWeb(H5Method.FLOOR_CHANGE, json);
    }

    /**
     * 地图加载完成，传入基准楼层
     */
    @JavascriptInterface
    public void nativeMapLoaded() {
        mH5ResultListener.onMapLoadSucess();
        // The base floor id is fixed and inserted without quote, which works only while this
        // literal holds nothing that needs escaping.
        String floorId = "05NU02F00";
        String mapData = TextResourceReader.readTextFileFromAssets(mContext, "localMap/" + floorId + "_MP.json");
        String json;
        if (mapData != null) {
            json = "{\"floorId\":\"" + floorId + "\",\"data\":" + mapData + "}";
        } else {
            json = "{\"floorId\":\"" + floorId + "\",\"data\":\"\"}";
        }

        requestWeb(H5Method.BASE_FLOOR, json);
    }

    /**
     * 按类型分发导航状态回调
     */
    @JavascriptInterface
    public void nativeNavigatingInfo(String data) {
        // A missing "data" object or "type" string throws JSONException, which the listener
        // receives through error() as this object's toString. A type matching no case is dropped
        // with no callback.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject dataObj = jsonObject.getJSONObject("data");
            String type = jsonObject.getString("type");
            switch (type) {
                case H5Method.RESULT_PROCESS:
                    mH5ResultListener.onNavProcess(dataObj.toString());
                    break;
                case H5Method.RESULT_DEVIATE:
                    mH5ResultListener.onNavDeviate(dataObj.toString());
                    break;
                case H5Method.RESULT_REPLAN:
                    mH5ResultListener.onNavReplan(dataObj.toString());
                    break;
                case H5Method.RESULT_END:
                    mH5ResultListener.onNavEnd(dataObj.toString());
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
            mH5ResultListener.error(this.toString());
        }
    }


    /**
     * 传入LinePionts数据
     */
    @JavascriptInterface
    public void nativeRoutesHandle(String jsonStr) {
        // On malformed JSON getRoadReturnJson returns the literal "error" instead of throwing, so
        // the listener gets either the points JSON or that word.
        String roadReturnJson = H5Utils.getRoadReturnJson(jsonStr);
        mH5ResultListener.onLinePoints(roadReturnJson);

    }

}
