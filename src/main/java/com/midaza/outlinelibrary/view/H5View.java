/*
 * Hosts an X5 web view that runs a map page and drives it by calling named JavaScript functions.
 * The constructor inflates the layout and starts X5 initialization. onFinishInflate then finds the
 * web view, wires H5CallBack and any result listener, starts the heading tracker and loads the
 * page chosen by PostionInit.type. Public methods build a number, a quoted string or Gson JSON and
 * hand it to requestWeb, which posts the javascript: call to the main handler. Sensor headings are
 * forwarded as angleOfNorth calls, and onResume and onUnResume attach and detach that feed.
 */
package com.midaza.outlinelibrary.view;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEvent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.midaza.h5calllibpalmap.X5WebView;

import com.google.gson.Gson;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.location.PositioningManager;
import com.midaza.outlinelibrary.location.SensorHeadingTracker;
import com.midaza.outlinelibrary.bean.CurrentPositionBean;
import com.midaza.outlinelibrary.bean.RequestH5NavBean;
import com.midaza.outlinelibrary.fragment.MapFragment;
import com.midaza.outlinelibrary.listerer.H5ResultListener;
import com.midaza.outlinelibrary.utils.H5CallBack;
import com.midaza.outlinelibrary.utils.PostionInit;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class H5View extends RelativeLayout {
    private Context mContext;
    private X5WebView mX5WebView;
    private SensorHeadingTracker locationSensorDelegate;
    private H5CallBack mH5CallBack;
    /**
     * Kept here so that a listener set before the web view exists can be handed to mH5CallBack
     * once onFinishInflate creates it.
     */
    private H5ResultListener mH5ResultListener;
    /**
     * Only the most recently built runnable is kept; each request posts its own.
     */
    private Runnable mainRunnable;
    private Gson gson = new Gson();
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs this
     * view, so every JavaScript call runs on that thread.
     */
    private Handler mainHandler = new Handler();

    /**
     * Codes accepted by startNav; any other value sends nothing.
     */
    public static int NAV_REAL = 2;
    public static int NAV_SIMULATE = 1;

    public H5View(@NonNull Context context) {
        this(context, null);
    }

    public H5View(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public H5View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // attachToRoot is true, so layout_web's children become children of this layout, where
        // onFinishInflate later looks up the web view.
        LayoutInflater.from(mContext).inflate(R.layout.layout_web, this, true);
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean success) {
                //x5内核初始化完成的回调
                Log.d("app", " onViewInitFinished is " + success);
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
    }

    /**
     * Writes a static field, so the choice applies to every MapFragment, not just one tied to this
     * view.
     */
    public static void changeAlgorithm(int alg) {
        MapFragment.Algorithm = alg;
    }

    /**
     * Any failure to open or read yields an empty string, which changeFloor treats as "no floor
     * data".
     */
    private String getAssets(String filename) {
        String text = "";
        try {
            text = readStream(mContext.getResources().getAssets().open(filename));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 and decodes with the platform default
     * charset; the stream is closed only when reading finishes without an exception.
     */
    public static String readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outSteam.write(buffer, 0, len);
        }
        inStream.close();
        return new String(outSteam.toByteArray());
    }

    /**
     * methodParam is pasted verbatim between the parentheses, so it must be a valid JavaScript
     * expression: ("zoomChange", "1.5") runs zoomChange(1.5) and an empty param gives a
     * no-argument call. The value returned by the page is ignored.
     */
    private void requestWeb(String methodName, String methodParam) {
        {
            mainRunnable = new Runnable() {
                @Override
                public void run() {
                    mX5WebView.evaluateJavascript("javascript:" + methodName + "(" + methodParam + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            };
            mainHandler.post(mainRunnable);
        }
    }

    // Longitude/latitude in degrees to Web Mercator x/y
    public double[] LatitudeAndLongitude2mercator(double longitude, double latitude) {
        // 20037508.34 is half the Web Mercator world width, so longitude 180 maps to x 20037508.34
        // and longitude 90 to 10018754.17.
        double x = longitude * 20037508.34 / 180;
        // Latitude 0 gives tan(pi/4) = 1 and log 1 = 0, so the equator maps to y 0.
        double y = Math.log(Math.tan((90 + latitude) * Math.PI / 360)) / (Math.PI / 180);
        y = y * 20037508.34 / 180;
        return new double[]{x, y};
    }

    public double[] mercator2LatitudeAndLongitude(double x, double y) {
        double longitude = x / 20037508.34 * 180;
        // Inverts the projection above: x 0, y 0 gives exp(0) = 1, 2 * atan(1) - pi/2 = 0, so
        // longitude 0 and latitude 0.
        double latitude = 180 / Math.PI * (2 * Math.atan(Math.exp((y / 20037508.34 * 180) * Math.PI / 180)) - Math.PI / 2);
        return new double[]{longitude, latitude};
    }

    public void changeAngle(double angle) {
        requestWeb("angleOfNorth", angle + "");
    }

    public void changeFloor(String floorId) {
        // Floor "F1" reads asset localMap/F1_MP.json.
        String floorJson = getAssets("localMap/" + floorId + "_MP.json");
        // An empty result, whether from a missing or an unreadable file, means no floorChange is
        // sent.
        if (floorJson.isEmpty()) {
            return;
        }
        String params = null;
        if (floorJson != null) {
            params = "{\"floorId\":\"" + floorId + "\",\"data\":" + floorJson + "}";
        } else {
            params = "{\"floorId\":\"" + floorId + "\",\"data\":\"\"" + "}";
        }
        requestWeb("floorChange", params);
    }

    public void cleanLineAndMarker() {
        requestWeb("routeClear", "");
    }

    public X5WebView getmX5WebView() {
        return mX5WebView;
    }

    /**
     * Start and end points go into one RequestH5NavBean, whose Gson serialization becomes the
     * single initRoute argument.
     */
    public void initNavRoad(double startX, double startY, String startFloorId, double endX, double endY, String endFloorId) {
        RequestH5NavBean data = new RequestH5NavBean();
        RequestH5NavBean.SPositionBean sPositionBean = new RequestH5NavBean.SPositionBean();
        RequestH5NavBean.EPositionBean ePositionBean = new RequestH5NavBean.EPositionBean();
        sPositionBean.setFloorId(startFloorId);
        sPositionBean.setX(startX);
        sPositionBean.setY(startY);
        ePositionBean.setFloorId(endFloorId);
        ePositionBean.setX(endX);
        ePositionBean.setY(endY);
        data.setSPosition(sPositionBean);
        data.setEPosition(ePositionBean);
        String json = gson.toJson(data);
        requestWeb("initRoute", json);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sets a static flag each time a view of this type is inflated.
        PositioningManager.enabled = true;
        mX5WebView = (X5WebView) findViewById(R.id.h5_shichen);
        WebSettings webSetting = mX5WebView.getSettings();
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        mH5CallBack = new H5CallBack(mContext, mX5WebView);
        if (mH5ResultListener != null) {
            mH5CallBack.setmH5ResultListener(mH5ResultListener);
        }
        // The cast requires the context to be an Activity, otherwise a ClassCastException is
        // thrown here.
        locationSensorDelegate = new SensorHeadingTracker((Activity) mContext);
        locationSensorDelegate.setCallback(headingListener);
        if (locationSensorDelegate != null) {
            locationSensorDelegate.start();
        }

        // Only type 0 and type 1 load a page; any other value leaves the web view empty.
        switch (PostionInit.type) {
            case 0:
                mX5WebView.loadUrl("https://map-host.example/office-native/index.html#/map");
                break;
            case 1:
                mX5WebView.loadUrl("https://map-host.example/park-native/index.html#/map");
                break;
        }
    }

    /**
     * Re-attaches the callback that onUnResume cleared, so the host must call it from its own
     * lifecycle.
     */
    public void onResume() {
        if (locationSensorDelegate != null) {
            locationSensorDelegate.setCallback(headingListener);
            locationSensorDelegate.start();
        }
    }

    /**
     * Detaches the callback and stops the tracker, so headings stop reaching the page while paused.
     * onResume starts it again.
     */
    public void onUnResume() {
        if (locationSensorDelegate != null) {
            locationSensorDelegate.setCallback(null);
            locationSensorDelegate.stop();
        }
    }

    /**
     * Sends the position as Gson JSON built from CurrentPositionBean to locationUpdate.
     */
    public void positionUpdateListener(double x, double y, String floorId) {
        CurrentPositionBean currentPositionBean = new CurrentPositionBean();
        currentPositionBean.setX(x);
        currentPositionBean.setY(y);
        currentPositionBean.setFloorId(floorId);
        requestWeb("locationUpdate", gson.toJson(currentPositionBean));
    }

    public void setAudioPlay(boolean open) {
        // The value is quoted, so the page receives the string "1" or "0" rather than a number.
        String audioParam = open ? "\"1\"" : "\"0\"";
        requestWeb("audioChange", audioParam);
    }

    /**
     * Works in either order: before inflation the listener is stored for onFinishInflate, after it
     * the listener is passed straight to mH5CallBack.
     */
    public void setOnResultListener(H5ResultListener l) {
        mH5ResultListener = l;
        if (mH5CallBack != null) {
            mH5CallBack.setmH5ResultListener(mH5ResultListener);
        }
    }

    public void setZoom(float zoom) {
        requestWeb("zoomChange", zoom + "");
    }

    public void startNav(int navType) {
        if (navType == NAV_REAL) {
            requestWeb("startNavigate", "");
        } else if (navType == NAV_SIMULATE) {
            requestWeb("simulateNavigate", "");
        }
    }

    public void stopNav() {
        requestWeb("navigateComplete", "");
    }

    private SensorHeadingTracker.HeadingCallback headingListener = new SensorHeadingTracker.HeadingCallback() {
        @Override
        public void onHeadingChanged(SensorEvent event, double heading) {
            // Every heading goes through requestWeb, so evaluation happens on the handler's thread
            // whichever thread the tracker calls back on.
            requestWeb("angleOfNorth", Double.toString(heading));
        }
    };
}
