/*
 * Runs indoor positioning as a lazily created singleton. Bluetooth beacon scans arrive through the
 * scanner listener, are turned into a JSON string and sent by the position client. The client's
 * answers are posted to one background result thread, where they are parsed into a Position,
 * stored and passed to registered listeners, while a main-looper timer clears the stored position
 * when no valid result arrives in time. init must run before addOpitions, the start and stop
 * methods and listener registration, since those use the scanner, client and list it creates.
 * Separate blocking GET requests, each on a new thread, fill static tables of beacon floors,
 * floors and location points, and a loader fills a static FloorList of fingerprint data.
 */
package com.midaza.outlinelibrary.positionsdk.positioning;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.midaza.outlinelibrary.bean.FloorBean;
import com.midaza.outlinelibrary.callback.OnFloorViewGetListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositionListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.PositioningEngine;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.scanner.BluetoothBeaconScanner;
import com.midaza.outlinelibrary.positionsdk.positioning.beacon.motion.MotionDetector;
import com.midaza.outlinelibrary.positionsdk.positioning.network.http.HttpPositionClient;
import com.midaza.outlinelibrary.positionsdk.positioning.network.PositionClient;
import com.midaza.outlinelibrary.positionsdk.positioning.network.PositionCallback;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerConfig;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerDataLoader;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerJsonParser;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.FloorList;
import com.midaza.outlinelibrary.positionsdk.positioning.listener.PositioningListener;
import com.midaza.outlinelibrary.positionsdk.positioning.util.BeaconJsonBuilder;
import com.midaza.outlinelibrary.positionsdk.positioning.util.BeaconLogger;
import com.midaza.outlinelibrary.positionsdk.positioning.util.SpUtils;
import com.midaza.outlinelibrary.positionsdk.positioning.options.BeaconScanOptions;
import com.midaza.outlinelibrary.positionsdk.positioning.options.MidazaPositioningOptions;
import com.midaza.outlinelibrary.utils.PLog;
import com.midaza.outlinelibrary.utils.Utils;
import com.midaza.outlinelibrary.view.MapLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidazaPositioning {
    public static final String TAG = "MidazaPositioning";

    /**
     * 未请求到数据的等待时长(单位毫秒）默认为5秒
     */
    private static final int DELAY_INVALID_DATA = 5000;
    /**
     * 无效数据 Msg
     */
    private static final int MSG_INVALID_DATA = 10001;

    /**
     * Single shared instance, created on the first call to get() and kept for the life of the
     * process.
     */
    private static MidazaPositioning sInstance;

    private Context mContext;

    private Position mPosition;

    /**
     * Receives the beacon JSON built by the scan listener and reports back through
     * mOnNetResultListener.
     */
    private PositionClient mRequest;
    private PositioningEngine mBleScanImp;

    /**
     * Set only by init; addOpitions throws and startBlePosition and stopBlePositioning return
     * false while it is false.
     */
    private boolean mInitialized = false;

    /**
     * 未更新结果的延时时长，超时后清除上次结果
     */
    private int mInvalidTime;

    /**
     * Listeners are called only when this is true, and only options can set it, so by default
     * results are stored for getResult but not pushed.
     */
    private boolean mUseCallback = false;

    private List<PositioningListener> mListeners;

    /**
     * Created lazily by getResultThread and getResultHandler and nulled by stop and release, so
     * the next posted callback builds a fresh thread.
     */
    private HandlerThread mResultThread = null;
    private Handler mResultHandler = null;
    /**
     * Static, so every caller sees the last FloorList set by onFingersLoaded or setmFingers.
     */
    private static FloorList mFingers;//指纹Data
    private FingerDataLoader mFingerDataManager;
    /**
     * Holds the "data" array of the points response, or null when that response could not be
     * parsed.
     */
    public static JSONArray mPoints;//点位数据
    private OnFloorViewGetListener mOnFloorViewGetListener;
    //获取蓝牙数据
    private PositionListener mOnBleScanResultListener = new PositionListener() {

        @Override
        public void onTypeChanged(final int newType) {
            // Posted to the result thread so errors reach listeners in the same order and on the
            // same thread as results.
            getResultHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyError(newType);
                }
            });

        }

        @Override
        public void onBeaconsUpdated(List<BeaconInfo2> beacons) {
            PLog.d(TAG,"\n-------------------------- 扫描到的Beacon数 : "+(beacons==null?0:beacons.size())+"\n");
            try {
                // A null list makes isEmpty throw; the catch below absorbs it so the scanner
                // callback itself never fails.
                if (!beacons.isEmpty()){
                    String sBeacons = BeaconJsonBuilder.buildJsonString(beacons,mContext);
                    // An empty build result is not sent, so no request goes out for beacons that
                    // produced no JSON.
                    if (!TextUtils.isEmpty(sBeacons)){
                        mRequest.send(sBeacons);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    };

    //定位请求回调
    private PositionCallback mOnNetResultListener = new PositionCallback() {

        @Override
        public void onSuccess(String result) {
            try {
                final String sPosResult = result;
                // Parsing and listener calls happen on the result thread, not on the client's
                // calling thread.
                getResultHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        notifyResult(sPosResult);

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError() {
            getResultHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Any network failure reaches listeners as error code 10005.
                    notifyError(10005);

                }
            });

        }
    };

    private MidazaPositioning() {
    }

    private HandlerThread getResultThread() {
        if (mResultThread == null) {
            mResultThread = new HandlerThread("ResultThread");
            mResultThread.start();
        }
        return mResultThread;
    }

    private Handler getResultHandler() {
        if (mResultHandler == null) {
            // Bound to the result thread's looper, so every posted Runnable runs there one at a
            // time.
            mResultHandler = new Handler(getResultThread().getLooper());
        }
        return mResultHandler;
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls create only one
     * instance.
     */
    public static MidazaPositioning get() {
        if (sInstance == null) {
            synchronized (MidazaPositioning.class) {
                if (sInstance == null) {
                    sInstance = new MidazaPositioning();

                }
            }
        }
        return sInstance;
    }

    /**
     * Wires the scanner to the beacon listener and the client to the result callback, then starts
     * the motion detector; calling it again replaces the client and empties the listener list.
     */
    public void init(Context context) {
        mContext = context;
        mBleScanImp = BluetoothBeaconScanner.getInstance();
        mBleScanImp.init(context);
        mBleScanImp.setPositionListener(mOnBleScanResultListener);
        mRequest = new HttpPositionClient();
        mRequest.init(context);
        mRequest.setCallback(mOnNetResultListener);
        mListeners = new ArrayList<>();
        mInitialized = true;
        // A zero position with an empty floor, so getResult is non-null once init has run.
        mPosition = new Position(0d, 0d, "");
        MotionDetector.getInstance().init(context);
        MotionDetector.getInstance().startWorking();
    }

    /**
     * Builds a new loader and requests remote beacon points for FingerConfig.buildingId as it
     * stands after parseStoreId; a null or empty id only logs.
     */
    public void initDataManager(Context context,String bdID) {
        this.mContext = context;
        SpUtils.instance = SpUtils.getInstance(mContext);
        if (bdID!=null&&!bdID.isEmpty()){
            Utils.parseStoreId(bdID);
            mFingerDataManager = new FingerDataLoader(mContext, mOnLoadDataListener);
            mFingerDataManager.requestSimpleBeaconPointsRemote(FingerConfig.buildingId);
        } else {
            Log.d(TAG, "request: storeId不能为空");
        }
    }
    /**
     * Like initDataManager but parses with parseStoreIdByBdId and loads fingers for
     * FingerConfig.floorId instead of making the remote request.
     */
    public void changeData(Context context,String bdID){
        this.mContext = context;
        SpUtils.instance = SpUtils.getInstance(mContext);
        if (bdID!=null&&!bdID.isEmpty()){
            Utils.parseStoreIdByBdId(bdID);
            mFingerDataManager = new FingerDataLoader(mContext, mOnLoadDataListener);
            mFingerDataManager.onFingersLoaded(FingerConfig.floorId);
        } else {
            Log.d(TAG, "request: storeId不能为空");
        }
    }
    /**
     * Only clientId is checked; bdId is copied as given and a fixed suffix is appended, so bdId
     * "X" gives floorId and fingerFloorId "XB02", and a null bdId gives "nullB02".
     */
    public void initDataManager(Context context, String clientId, String bdId) {
        this.mContext = context;
        SpUtils.instance = SpUtils.getInstance(mContext);
        if (clientId!=null&&!clientId.isEmpty()){
            FingerConfig.buildingId = bdId;
            FingerConfig.floorId = FingerConfig.buildingId + "B02";
            FingerConfig.fingerFloorId = FingerConfig.floorId + "";
            mFingerDataManager = new FingerDataLoader(mContext, mOnLoadDataListener);
            mFingerDataManager.requestSimpleBeaconPointsRemote(FingerConfig.buildingId);
        } else {
            Log.d(TAG, "request: storeId不能为空");
        }
    }

    /**
     * Each option falls back to a default when absent; a null opts changes nothing, and without
     * this call mInvalidTime stays 0, so the expiry message is scheduled with no delay.
     */
    public void addOpitions(MidazaPositioningOptions opts) {
        if (!mInitialized) {
            throw new RuntimeException(" 未初始化");
        }
        if (opts != null) {
            // This value becomes the delay startTimer uses before clearing the stored position.
            mInvalidTime = opts.hasValidTime() ? opts.getInvalidTime() : DELAY_INVALID_DATA;
            mRequest.setRemoveDelay(opts.hasOverdue() ? opts.getOverdue() : 2000);
            mRequest.setPort(opts.hasPort() ? opts.getPort() : 40000);
            mRequest.setHost(opts.hasUrl() ? opts.getUrl() : "http://rtls.indoor.example:");
            if (opts.hasBase()){
                MotionDetector.getInstance().setThreshold(opts.getBase());
            }
            BeaconScanOptions opt = new BeaconScanOptions();
            // Both RSSI bounds default to -10000 when the matching option is missing.
            opt.setRssiMax(opts.hasMinor() ? opts.getMinor() : -10000);
            opt.setRssiMin(opts.hasMajor() ? opts.getMajor() : -10000);
            opt.setUuid(opts.hasUUID() ? opts.getUuid() : "FDA50693-A4E2-4FB1-AFCF-C6EB07647825");
            opt.setInterval(opts.hasPeriod() ? opts.getPeriod() : 1000);
            mBleScanImp.setOptions(opt);
            // mUseCallback changes only when the option carries the flag, so a later options
            // object without it keeps the earlier setting.
            if (opts.hasUseCallback()){
                mUseCallback = opts.isUseCallback();
            }
        }
    }

    /**
     * Returns the last valid position, or the zero position after expiry; null before init.
     */
    public Position getResult() {
        return mPosition;
    }

    /**
     * Returns false before init or for a listener already present (compared with equals), so
     * duplicates are never added.
     */
    public boolean registerListener(PositioningListener listener) {
        return mListeners != null && !mListeners.contains(listener) && mListeners.add(listener);
    }

    public void unRegisterListener(PositioningListener listener) {
        if (mListeners != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    /**
     * Returns the scanner's own start result, or false before init.
     */
    public boolean startBlePosition() {
        if (!mInitialized) {
            BeaconLogger.error(TAG, "startBlePosition: false 未初始化");
            return false;
        }
        return mBleScanImp.start();
    }

    /**
     * Stops only the scanner; the client, result thread and expiry timer keep running.
     */
    public boolean stopBlePositioning() {
        if (!mInitialized) {
            BeaconLogger.error(TAG, "stopBlePositioning: false 未初始化");
            return false;
        }
        BeaconLogger.debug(TAG, "stopBlePositioning: ");
        mBleScanImp.stop();
        return false;
    }

    /**
     * The timer is cancelled first; the result thread is torn down only when both stop calls
     * succeed, and because && short-circuits, cancelAll is skipped when the scanner stop returns
     * false.
     */
    public boolean stop() {
        stopTimer();
        if (mBleScanImp.stop()&&mRequest.cancelAll()){
            if(mResultThread != null){
                mResultThread.quitSafely();
            }
            if(mResultHandler != null){
                mResultHandler.removeCallbacksAndMessages(null);
            }
            mResultThread = null;
            mResultHandler = null;
            return true;
        }
        return false;
    }



    /**
     * Same teardown as stop but through the scanner's release and the client's stop, again with
     * the second call skipped if the first returns false.
     */
    public boolean release(){
        stopTimer();
        if (mBleScanImp.release()&&mRequest.stop()){
            if(mResultThread != null){
                mResultThread.quitSafely();
            }
            if(mResultHandler != null){
                mResultHandler.removeCallbacksAndMessages(null);
            }
            mResultThread = null;
            mResultHandler = null;
            return true;
        }
        return false;
    }

    /**
     * Msg消息对象
     */
    private Handler mHandler = new Handler(){
        // The no-argument Handler uses the looper of the thread that first builds the singleton,
        // so expiry runs there.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALID_DATA) {
                BeaconLogger.warn(TAG, "handleMessage: 数据过期");
                // A new zero object replaces the old one, so a caller still holding the previous
                // Position keeps its values.
                mPosition = new Position(0d,0d,"");
            }
        }
    };

    /**
     * 更新有效的结果，触发延时有效的倒计时，过时无新结果则判定无效
     */
    private void updateValidResult(){
        BeaconLogger.debug(TAG, "updateValidResult: ");
        // Each valid result restarts the countdown, pushing the expiry deadline forward.
        startTimer();
    }

    /**
     * 更新无效值
     */
    private void updateInvalidResult(){
        // Invalid results leave both the timer and mPosition alone, so the previous position
        // remains until the timer fires.
        BeaconLogger.debug(TAG, "updateInvalidResult: ");
    }

    /**
     * 开启有效性倒计时
     */
    private void startTimer(){
        BeaconLogger.debug(TAG, "startTimer: ");
        // Removing the pending message first keeps at most one expiry queued; with mInvalidTime
        // 5000 and valid results at 0 and 3000 ms, the position clears at 8000 ms unless another
        // arrives.
        stopTimer();
        mHandler.sendEmptyMessageDelayed(MSG_INVALID_DATA,mInvalidTime);
    }

    /**
     * 终止无效倒计时
     */
    private void stopTimer(){
        // Guards calls made while the instance is still being constructed, before the mHandler
        // initializer has run.
        if (mHandler==null){
            return;
        }
        if (mHandler.hasMessages(MSG_INVALID_DATA)){
            mHandler.removeMessages(MSG_INVALID_DATA);
        }
    }

    /**
     * 通知结果
     * @param sPosResult 服务端返回的结果Json
     */
    private void notifyResult(String sPosResult) {
        Position pos = new Position(sPosResult);
        boolean isValid ;
        // A result counts as valid when it names a floor or has a non-zero x; x 0 with an empty
        // floor is invalid, leaves mPosition as it was, and listeners get 10008.
        if (!TextUtils.isEmpty(pos.getFloorId())||pos.getX()!=0){
            isValid = true;
            updateValidResult();
            mPosition = pos;
        } else {
            isValid = false;
            updateInvalidResult();
        }
        if (mUseCallback){
            // Valid results pass the stored mPosition, which is the same object just parsed.
            for (PositioningListener listener: mListeners) {
                if (listener != null) {
                    if (isValid) {
                        listener.onPositioningResult(mPosition);
                    } else {
                        listener.onError(10008);
                    }
                }
            }
        }

    }

    /**
     * 通知error码
     * @param errorCode 当前错误码
     */
    private void notifyError(int errorCode) {
        // With callbacks off, error codes are dropped without being stored anywhere.
        if(!mUseCallback){
            return;
        }
        for (PositioningListener listener: mListeners) {
            if (listener != null) {
                listener.onError(errorCode);
            }
        }
    }
    /**
     * Maps each key from the beacon-floor response to its floor string; filled by
     * floorBeaconsNetThread and never cleared here.
     */
    public static HashMap<String, String> buidBeacons = new HashMap<>();//返回的beacon集合的楼层id
    public Gson gson = new Gson();
    /**
     * Set true after a successful parse and not reset here, so later callers can tell the table
     * has been filled.
     */
    public static boolean floorsIsGet = false;
    public void requestBeansByFloors(){
        // The field thread is used only as a Runnable inside a new Thread, so this call can repeat
        // even though the field thread itself is never started.
        new Thread(floorBeaconsNetThread).start();
    }
    private Thread floorBeaconsNetThread = new Thread(new Runnable() {//从服务器获取beacons所在楼层的线程
        @Override
        public void run() {
            String result = request(GET_BEACONS_FLOOR, FingerConfig.buildingId);
            if (!result.equals("error")) {
                // Parses a flat JSON object by hand: strip the outer braces, split pairs on commas
                // and key from value on the colon, then strip the quotes, so {"1":"F1","2":"F2"}
                // gives 1 to F1 and 2 to F2.
                String each = result.substring(1, result.length() - 1);
                String[] split = each.isEmpty() ? new String[0] : each.split(",");
                for (int i = 0; i < split.length; i++) {
                    String[] floorBean = split[i].split(":");
                    String major = floorBean[0].substring(1, floorBean[0].length() - 1);
                    String floor = floorBean[1].substring(1, floorBean[1].length() - 1);
                    buidBeacons.put(major, floor);
                }
                floorsIsGet = true;
                // The map layout is notified only if it is already ready; otherwise the set
                // floorsIsGet flag records that the data exists.
                if (MapLayout.isReady && MapLayout.mapLayoutReadyListener!= null) {
                    MapLayout.mapLayoutReadyListener.sucess();
                }
            } else {
                // Failure goes to BeaconPositioner's error listener, when one is set.
                if (BeaconPositioner.getInstance().getLocationErrorListener()!=null) {
                    BeaconPositioner.getInstance().getLocationErrorListener().locationError("获取楼层失败");
                }
            }
        }
    });
    /**
     * Floor names in first-seen order, kept in step with allFloordata below; a repeated nameEn
     * adds to neither list.
     */
    public static ArrayList<String> allFloors = new ArrayList<>();//所有楼层的集合
    public static ArrayList<FloorBean> allFloordata = new ArrayList<>();//所有楼层的集合

    /**
     * Each array element is converted by Gson into a FloorBean; a JSONException stops the loop and
     * keeps the floors already added.
     */
    private void analysisFloorResult(String query_result) {
        try {
            JSONArray jsonArray = new JSONArray(query_result);
            for (int i = 0; i < jsonArray.length(); i++) {
                String nameEn;
                String jsonObject = jsonArray.getString(i);
                FloorBean floorBean = gson.fromJson(jsonObject, FloorBean.class);
                if (!allFloors.contains(floorBean.getNameEn())) {
                    nameEn = floorBean.getNameEn();
                    allFloors.add(nameEn);
                    allFloordata.add(floorBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void requestFloors(){
        new Thread(floorsNetThread).start();
    }
    public void requestPointsBybdId(){
        new Thread(pointsNetThread).start();
    }
    public Thread pointsNetThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // request returns the literal "error" on any failure, which is what this branch
            // compares against.
            String result = request(GET_POINTS, FingerConfig.buildingId);
            if (!"error".equals(result)) {
                // Replaced on every successful call, and set to null when the body lacks a "data"
                // array.
                mPoints = analysisResult(result);
            } else {
                Log.e(TAG,"点位获取失败");
            }
        }
    });
    public Thread floorsNetThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The floors listener fires only after the floors are added, so it can read allFloors
            // at once.
            String result = request(GET_FLOORS, FingerConfig.buildingId);
            if (!"error".equals(result)) {
                analysisFloorResult(result);
                if (mOnFloorViewGetListener != null){
                    mOnFloorViewGetListener.floorViewGetListener();
                }
            } else {
                Log.e(TAG,"点位获取失败");
            }
        }
    });
    /**
     * Each template has one %s that request fills with the building id.
     */
    private static final String GET_FLOORS = "https://store.indoor.example:10100/api/StoreMapData/bybuilding/%s?coordinateType=2&f0enable=0";
    private static final String GET_POINTS = "http://api.indoor.example:8088/LocationPoint/Building/%s";
    private static final String GET_BEACONS_FLOOR = "http://api.indoor.example:8088/FingerPrint/ByBuilding/%s/MinorToFloor";
    /**
     * Returns the "data" array, or null when the body is not an object or has no such key.
     */
    private JSONArray analysisResult(String query_result) {
        try {
            JSONObject jsonObject = new JSONObject(query_result);
            JSONArray json = jsonObject.getJSONArray("data");
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /*
        * 使用http请求，接收查询结果
        *
        * @param address 请求地址模板
        * @param bdId 建筑id*/
    private String request(String address, String bdId) {
        InputStream is ;
        String result = null;
        try {
            String url = address;
            // String.format puts bdId in place of %s; a null bdId becomes the text "null".
            url = String.format(url, bdId);
            URL putUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) putUrl.openConnection();
            conn.setRequestProperty("Accept", "application/json");
            // Only a 5-second read timeout is set; the connect timeout keeps its default.
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            conn.connect();
            // Any status other than 200, and any exception, gives "error", the value all callers
            // check for.
            if (conn.getResponseCode() == 200) {
                is = conn.getInputStream();
                //  将流中的数据转化为一个json串
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                is.close();
                baos.close();
                // Bytes are decoded with the platform default charset.
                result = new String(baos.toByteArray());
                // Bodies of 10000 bytes or more are not logged, which keeps the log output
                // bounded.
                if (result.getBytes().length < 10000) {
                    PLog.d(mContext, TAG, "run: RequestRunnable result " + result);
                }

            } else {
                result = "error";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "error";
        }
        return  result;
    }


    /*
        * 指纹数据回调*/
    private FingerDataLoader.FingerLoadListener mOnLoadDataListener = new FingerDataLoader.FingerLoadListener() {
        // Beacon-point and failure callbacks do nothing here; only loaded fingers change state.
        @Override
        public void onSimpleBeaconPointsLoaded(String json) {

        }

        @Override
        public void onLoadFailed() {

        }

        @Override
        public void onFingersLoaded(String json) {
            // Replaces the static FloorList that getmFingers returns.
            mFingers = FingerJsonParser.parseFingers(json);
            PLog.d(TAG, "指纹库数据获取成功并转换");
        }
    };

    /**
     * Builds a loader on demand, so this works even if initDataManager never ran, using whatever
     * mContext holds.
     */
    public void updateFinger() {
        if (mFingerDataManager == null) {
            mFingerDataManager = new FingerDataLoader(mContext, mOnLoadDataListener);
        }
        mFingerDataManager.requestSimpleBeaconPointsRemote(FingerConfig.buildingId);
    }
    /**
     * Updates the floor id through Utils, then loads fingers for FingerConfig.fingerFloorId as it
     * stands after that call.
     */
    public void updateFloorId(String floorid){
        Utils.updateFloorId(floorid);
        if (mFingerDataManager == null) {
            mFingerDataManager = new FingerDataLoader(mContext, mOnLoadDataListener);
        }
        mFingerDataManager.onFingersLoaded(FingerConfig.fingerFloorId);
    }
    public static void setmFingers(FloorList fingers){
        mFingers = fingers;
    }
    public static FloorList getmFingers(){
        return mFingers;
    }

    /**
     * Called by floorsNetThread once a floors request succeeds.
     */
    public void setmOnFloorViewGetListener(OnFloorViewGetListener mOnFloorViewGetListener) {
        this.mOnFloorViewGetListener = mOnFloorViewGetListener;
    }

    public OnFloorViewGetListener getmOnFloorViewGetListener() {
        return mOnFloorViewGetListener;
    }
}
