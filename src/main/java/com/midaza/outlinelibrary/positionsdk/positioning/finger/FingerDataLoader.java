/*
 * Loads simple beacon-point data and fingerprint data for a floor. It first reads a cached text
 * file named by the floor id and downloads through FingerRequester only when that file is missing
 * or empty. The public request methods post their work to one dedicated HandlerThread.
 * FingerRequester reports to the callback field, which caches downloads to file, parses
 * fingerprints into MidazaPositioning and forwards the JSON to the FingerLoadListener. The remote
 * path first fetches a timestamp and compares it with the one stored in SpUtils, then either reads
 * the cache or downloads. Each kind of download gets up to five retries before onLoadFailed is
 * reported.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.midaza.outlinelibrary.positionsdk.positioning.MidazaPositioning;
import com.midaza.outlinelibrary.positionsdk.positioning.util.SpUtils;
import com.midaza.outlinelibrary.positionsdk.positioning.local.storage.FileUtils;
import com.midaza.outlinelibrary.utils.PLog;

public class FingerDataLoader {

    public static final String TAG = "c";

    //回调
    private FingerLoadListener listener;

    /**
     * Built in init with the callback field. That field is already assigned at that point, because
     * field initializers run before the constructor body.
     */
    private FingerRequester requester;

    //工作线程
    private HandlerThread workThread;
    private Handler workHandler;

    /**
     * floorId is the file name under which onFingersResult caches a fingerprint download.
     * simpleFloorId is the file name onBeaconsResult uses and the floor that simple-point retries
     * request again.
     */
    private String floorId, simpleFloorId;

    private Context context;

    public FingerDataLoader(Context context, FingerLoadListener listener) {
        init(context, listener);
    }

    /**
     * 初始化方法
     *
     * @param listener 数据加载回调，不能为null
     */
    private void init(Context context, FingerLoadListener listener) {
        // Every load path reports through the listener, so a null listener is rejected at once
        // with a RuntimeException.
        if (listener == null) {
            throw new RuntimeException(" OnLoadDataListener can not be null");
        }

        this.listener = listener;
        this.context = context;
        //初始化工作线程以及它的Handler
        workThread = new HandlerThread("finger_data_request");
        // The thread is started before getLooper so the Handler can bind to its looper. All posted
        // requests then run one at a time on this thread.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        //初始化请求方法
        requester = new FingerRequester(callback, this.context);
    }

    /**
     * 获取简略点位图数据，先从缓存中取，缓存中没有再从网上取
     *
     * @param simpleBeaconPoints 简略点位数据的楼层id
     */
    private void requestSimpleBeaconPointsInner(String simpleBeaconPoints) {

        String simpleBeaconPointsJson;

        // The floor id is used as the cache file name. A file that exists but is empty is treated
        // as missing below.
        if (FileUtils.fileExists(simpleBeaconPoints)) {
            simpleBeaconPointsJson = FileUtils.readTextFile(simpleBeaconPoints);
        } else {
            simpleBeaconPointsJson = null;
        }

        if (TextUtils.isEmpty(simpleBeaconPointsJson)) {//如果本地简略点位为空
            //从远端获取
            PLog.d(this.context, TAG, "reequestSimpleBeaconPointsInner: 简略点位数据从缓存中读取失败");
            // The download result arrives in callback.onBeaconsResult, and an error arrives in
            // onError with code 3.
            requester.requestSimpleBeacons(simpleBeaconPoints);
        } else {
            //如果有本地数据，就直接返回
            PLog.d(this.context, TAG, "reequestSimpleBeaconPointsInner: 简略点位数据从缓存中读取成功！");
            // Cached simple point data is delivered through onSimpleBeaconPointsLoaded, the same as
            // after a download.
            listener.onSimpleBeaconPointsLoaded(simpleBeaconPointsJson);
        }
    }

    /**
     * Moves on to fingerprint loading. On the worker thread it first stores fingerFloorId as
     * floorId, so a download that follows is cached under that id, and then loads from cache or
     * network.
     */
    public void onSimpleBeaconPointsLoaded(final String fingerFloorId) {
        PLog.d(TAG, "指纹库获取所需要的FloorId :" + fingerFloorId);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                floorId = fingerFloorId;
                requestFingersInner(fingerFloorId);
            }
        });
    }

    /**
     * Leaves the floorId field unchanged, because the parameter shadows it. A download started
     * here is therefore cached under whichever floorId was last stored.
     */
    public void onFingersLoaded(final String floorId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                requestFingersInner(floorId);
            }
        });
    }

    /**
     * 在工作线程中请求数据
     *
     * @param floorId 简略点位景点id
     */
    public void requestSimpleBeaconPoints(final String floorId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // simpleFloorId is set before the lookup so that onBeaconsResult and any retry use
                // this floor.
                simpleFloorId = floorId;
                requestSimpleBeaconPointsInner(floorId);
            }
        });
    }


    /**
     * 在工作线程中重新请求数据
     *
     * @param floorId 简略点位景点id
     */
    public void requestSimpleBeaconPointsRemote(final String floorId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                simpleFloorId = floorId;
                // Skips the cache and asks for the data timestamp first. onTimeStampResult then
                // uses FingerConfig.fingerFloorId, not this floorId, to read or download
                // fingerprints.
                requester.requestLastDateTime(floorId);
            }
        });
    }


    //简略点位数据 失败重传次数
    private int simpleErrorCount = 0;

    //指纹数据 失败重传次数
    private int fingerErrorCount = 0;


    /**
     * 获取指纹，先从缓存中取，缓存中没有再从网络获取
     *
     * @param floorId 指纹数据的楼层id
     */
    public void requestFingersInner(String floorId) {
        String fingersJson;
        if (FileUtils.fileExists(floorId)) {
            fingersJson = FileUtils.readTextFile(floorId);
        } else {
            fingersJson = null;
        }

        if (TextUtils.isEmpty(fingersJson)) {
            requester.requestFingers(floorId);
        } else {
            //如果有本地数据，就直接返回
            PLog.d(this.context, TAG, "requestFingersInner: 指纹数据从缓存中读取成功！");
            // MidazaPositioning receives the parsed fingerprints before the listener is told. If
            // parsing hits a JSONException, null is passed.
            MidazaPositioning.setmFingers(FingerJsonParser.parseFingers(fingersJson));
            // Fingerprint data is delivered through onFingersLoaded, the same as after a download.
            listener.onFingersLoaded(fingersJson);
        }
    }

    /**
     * Handles FingerRequester results. Error code 3 is handled as a simple-point failure and code
     * 4 as a fingerprint failure. Any other code falls back to the fingerprint cache for
     * FingerConfig.fingerFloorId.
     */
    private FingerRequester.RequestListener callback = new FingerRequester.RequestListener() {

        @Override
        public void onError(int errorCode) {
            if (errorCode == 3) {
                PLog.d(context, TAG, "onError: 点位简略图数据下载错误次数:" + simpleErrorCount);
                // The counter starts at 0 and resets only on success. Errors one through five each
                // trigger a retry, and the sixth error reports onLoadFailed.
                if (simpleErrorCount < 5) {//可以继续下载
                    PLog.d(context, TAG, "onError: 点位简略图数据下载错误，重新下载");
                    requestSimpleBeaconPoints(simpleFloorId);
                    simpleErrorCount++;
                } else {
                    PLog.d(context, TAG, "onError: 点位简略图数据下载错误，不重新下载");
                    listener.onLoadFailed();
                }
            } else if (errorCode == 4) {
                PLog.d(context, TAG, "onError: 指纹数据下载错误次数:" + fingerErrorCount);
                if (fingerErrorCount < 5) {//可以继续下载
                    PLog.d(context, TAG, "onError: 指纹数据下载错误，重新下载");
                    // The retry goes through onSimpleBeaconPointsLoaded with the current floorId,
                    // which posts a new cache-or-network fingerprint load.
                    onSimpleBeaconPointsLoaded(floorId);
                    fingerErrorCount++;
                } else {
                    PLog.d(context, TAG, "onError: 指纹数据下载错误，不重新下载");
                    listener.onLoadFailed();
                }
            } else {
                requestFingersInner(FingerConfig.fingerFloorId);
            }
        }

        @Override
        public void onBeaconsResult(String result) {
            PLog.d(context, TAG, "onSimpleBeaconPointsLoadSuccess: 简略点位图数据下载成功");
            // The result is cached before the listener is notified, so the next
            // requestSimpleBeaconPoints for this floor reads the file instead of downloading.
            FileUtils.writeToFile(simpleFloorId, result);
            listener.onSimpleBeaconPointsLoaded(result);
            simpleErrorCount = 0;//成功后恢复允许错误次数
        }

        @Override
        public void onFingersResult(String result) {
            PLog.d(context, TAG, "onFingersRequestSuccess: 指纹数据下载成功");
            // Written under the floorId field, which is the id last stored by
            // onSimpleBeaconPointsLoaded or onTimeStampResult.
            FileUtils.writeToFile(floorId, result);
            MidazaPositioning.setmFingers(FingerJsonParser.parseFingers(result));
            listener.onFingersLoaded(result);
            fingerErrorCount = 0;
        }

        @Override
        public void onTimeStampResult(String timeStamp) {
            PLog.d(context, TAG, "onFingersTimeRequestSuccess: 指纹数据时间戳下载Success : " + timeStamp);
            String lastUpdateTime = SpUtils.instance.getString("finger_timestap_key");
            PLog.d(TAG, "上次指纹库更新时间 ： " + lastUpdateTime);

            // The new timestamp is saved before the comparison, so it becomes the baseline for the
            // next check even if the download that follows fails.
            SpUtils.instance.putString("finger_timestap_key", timeStamp);
            // floorId is pointed at FingerConfig.fingerFloorId so that a download from the else
            // branch is cached under that id.
            floorId = FingerConfig.fingerFloorId;

            //时间戳相等，读取本地
            if (lastUpdateTime != null && !lastUpdateTime.isEmpty() && lastUpdateTime.equals(timeStamp)) {
                // Reached only when the saved and received timestamps are equal and not empty. A
                // first run with nothing saved takes the download branch.
                PLog.d(context, TAG, "指纹库未更新,从本地获取");
                requestFingersInner(FingerConfig.fingerFloorId);
            } else {
                PLog.d(context, TAG, "指纹库更新，从新获取");
                requester.requestFingers(FingerConfig.fingerFloorId);
            }
        }
    };

    public interface FingerLoadListener {
        /**
         * A listener that ignores every callback, for callers that must pass something because
         * init rejects null.
         */
        FingerLoadListener EMPTY = new FingerLoadListener() {

            @Override
            public void onFingersLoaded(String jsonData) {

            }

            @Override
            public void onLoadFailed() {

            }

            @Override
            public void onSimpleBeaconPointsLoaded(String jsonData) {

            }
        };

        void onFingersLoaded(String jsonData);

        void onSimpleBeaconPointsLoaded(String jsonData);

        //多次请求失败后回调
        void onLoadFailed();
    }

}
