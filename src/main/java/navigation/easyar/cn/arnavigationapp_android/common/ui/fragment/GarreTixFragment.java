/*
 * Hosts the AR player view and links the app to the AR side over a MessageClient. On view creation
 * it copies the EZP package from assets through OCUtil, loads it into the player, and only then
 * creates mTheMessageClient. Incoming messages are turned into ObservBean events on the shared
 * MyObservable, and the public send and load methods forward route, correction, map and target
 * data through MessageConnection using whatever client exists at call time (null before loading
 * finishes). A direction indicator view is added over the preview once its layout bounds are
 * known.
 */
package navigation.easyar.cn.arnavigationapp_android.common.ui.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cn.garretix.GarreTixDictionary;
import cn.garretix.Message;
import cn.garretix.MessageClient;
import cn.garretix.navi.occlient.LoaderEZPLisener;
import cn.garretix.navi.occlient.OCUtil;
import cn.garretix.navi.occlient.map.ManifestBean;
import cn.garretix.navi.util.LogUtil;
import cn.garretix.player.OnReceivedCallback;

import com.garretix.waicproject.R;

import java.io.IOException;
import java.util.ArrayList;

import navigation.easyar.cn.arnavigationapp_android.common.bean.MessageID;
import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.common.ui.ar.SamplePlayerViewWrapper;
import navigation.easyar.cn.arnavigationapp_android.common.util.ar.MessageConnection;
import navigation.easyar.cn.arnavigationapp_android.common.util.ar.UserFileSystem;
import navigation.easyar.cn.arnavigationapp_android.common.widget.DestIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;

public class GarreTixFragment extends Fragment {
    public static final String TAG = "GarreTixFragment";

    private FrameLayout rootLayout;
    private ViewGroup previewGroup;

    private DestIndicatorView destIndicatorView; //目的地指示箭头

    private SamplePlayerViewWrapper mPlayerView = null;
    private MessageClient mTheMessageClient = null;
    private MessageConnection messageConnection = MessageConnection.getInstent();
    private MyObservable myObservable = MyObservable.getInstance();
    /**
     * Filled on each map-found message: indices 0 to 3 hold the floats mapX, mapZ, vioX and vioZ,
     * and 4 and 5 hold the mapId and mapGPS strings.
     */
    Object[] mapInfo=new Object[6];


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it already exists when onViewCreated adds its view and
        // starts loading.
        mPlayerView = new SamplePlayerViewWrapper(GarreTixFragment.this.getActivity());
        Log.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ar_navi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootLayout = (FrameLayout) view.findViewById(R.id.root_Layout);
        previewGroup = (ViewGroup) view.findViewById(R.id.preview_Layout);
        // -1 for width and height means MATCH_PARENT, so the player fills the preview group. When the
        // engine refused to start there is no player view to add.
        if (mPlayerView.getPlayerView() != null) {
            previewGroup.addView(mPlayerView.getPlayerView(), new ViewGroup.LayoutParams(-1, -1));
        }
        // Failure to open the asset is only printed, so view creation still finishes without a
        // loaded AR package.
        try {
            startAR();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //绘制目标方向指示箭头
        ViewTreeObserver viewTreeObserver = previewGroup.getViewTreeObserver(); //获取该视图树的观察者对象
        // Waits for a layout pass so previewGroup's left, top, right and bottom (in its parent's
        // coordinates) are final before they become the indicator's pickable bounds.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] pickBounds = new int[]{previewGroup.getLeft(), previewGroup.getTop(), previewGroup.getRight(), previewGroup.getBottom()}; //可以拾取的屏幕范围
                destIndicatorView = new DestIndicatorView(GarreTixFragment.this.getActivity(), pickBounds);
                previewGroup.addView(destIndicatorView);

                /*通过观察者对象移除当前监听器，解决了多次调用监听器导致方法的重复调用问题*/
                previewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e(TAG, "onPause");
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.e(TAG, "onDestroyView");

        // Detaches the player and indicator views before the player is disposed; previewGroup is
        // unusable after this.
        previewGroup.removeAllViews();
        previewGroup = null;
        //销毁播放器的渲染
        if (mPlayerView != null) {
            mPlayerView.dispose();
        }
        // Releases the client made in createMessageClient; it stays null if the package never
        // finished loading.
        if (mTheMessageClient != null) {
            mTheMessageClient.release();
        }
        LogUtil.e(TAG, "onDestroyView Complete");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(TAG, "onDestroy");
    }

    //获取MessageClient对象，添加观察者对象
    private void createMessageClient() {
        // Registers this end as "Client:Native" with OnReceivedCallbackImp as the receiver and
        // sends to "Client:TS"; the init-finish message with an empty body goes out at once.
        mTheMessageClient = MessageClient.create(mPlayerView.getPlayerView(), "Client:Native", new OnReceivedCallbackImp());
        mTheMessageClient.setDest("Client:TS");

        Message message = new Message(MessageID.TYPE_MSGCLIENT_INITFINISH.getId(), new GarreTixDictionary());
        mTheMessageClient.send(message);
    }

    //加载EZP资源
    private void startAR() throws IOException {
        // Opens the EZP asset as a stream for OCUtil; on success the local copy's path goes to
        // loadAR, and on failure nothing follows.
        OCUtil.getInstent().loaderEZP(OCUtil.getInstent().EZP_NAME, getActivity().getAssets().open(OCUtil.getInstent().EZP_NAME), new LoaderEZPLisener() {
            @Override
            public void onSucess(String localEzp) {
                loadAR(localEzp);
            }

            @Override
            public void fail() {

            }
        });
    }

    public void loadAR(String ar_path) {
        // createMessageClient is the load callback, so the client exists only after the package
        // has loaded.
        mPlayerView.loadPackage(ar_path, ()->createMessageClient());
    }

    /**
     * 给AR后台传递JSON格式的数据
     */
    public void sendRoutePointsInfo(ArrayList points, String animsJson, String directionSignJson, int routeMode, int terminalType) {
        // Builds {"routePoints":[{"x":..,"z":..}]}, with each point's y stored as z; PointF(1,2)
        // becomes {"x":1.0,"z":2.0}. A non-PointF element throws inside the try, routePoints is
        // never added, and "{}" is sent.
        JSONObject jsonObject = new JSONObject();
        JSONArray routePointArray = new JSONArray();
        try {
            for (Object t : points) {
                JSONObject pointObject = new JSONObject();
                PointF pointF = (PointF) t;
                pointObject.put("x", pointF.x);
                pointObject.put("z", pointF.y);
                routePointArray.put(pointObject);
            }
            jsonObject.put("routePoints", routePointArray);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonData = jsonObject.toString();
        LogUtil.d("jsonAnims", jsonData);
        messageConnection.sendRoutePointsInfo(jsonData, animsJson, directionSignJson, routeMode, terminalType, mTheMessageClient);
    }

    //把矫正信息传给AR后台
    public void sendRectifyDeviationInfo(float dx, float dy) {
        messageConnection.correctPath(dx, dy, mTheMessageClient);
    }

    //向AR后台传递与北极的夹角
    public void sendNorthAngel(float angelOnmap) {
        LogUtil.e(TAG, "与北极夹角是：" + angelOnmap);
        messageConnection.sendNorthAngel(angelOnmap, mTheMessageClient);
    }

    /**
     * 加载AR地图数据
     */
    public void loadARMapData(String path, String mapId,String gps, String mapName, Pair<Float, Float> mapOffset) {
        LogUtil.e(TAG, "AR地图的本地路径是：" + path);
        // The task keeps the client reference current at call time and reads the file on the
        // shared thread pool, so several map loads can run at once.
        new LoadMapTask(path, mapId,gps, mapName, mapOffset, mTheMessageClient, messageConnection).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //加载mapTarget资源
    public void loadMapTarget(String type, String path,String transform,String mapId) {
        // Only the type equal to ManifestBean.types[3] keeps its path unchanged; every other type
        // is resolved through UserFileSystem. A null type throws here.
        if(type.equals(ManifestBean.types[3])){
            //直接使用传入的路径
            messageConnection.loadMapTarget(type,path,transform,mapId,mTheMessageClient);

        }else {
            //转换为用户文件目录下的路径
            String realPath=new UserFileSystem().getFileUserPath(path);
            messageConnection.loadMapTarget(type,realPath,transform,mapId,mTheMessageClient);
        }
    }

    /**
     * @param mapX  目的地 x坐标
     * @param mapZ   目的地 z坐标
     */
    public void sendNaviMapData(String mapId, float mapX, float mapZ) {
        messageConnection.sendNaviMapData(mapId, mapX, mapZ, mTheMessageClient);
    }

    /**
     * 销毁AR画面
     */
    public void destroyAR() {
        // Skipped entirely when the client has not been created yet.
        if (messageConnection != null&&mTheMessageClient!=null) {
            messageConnection.destroyAR(mTheMessageClient);
        }
    }

    /*接收AR后台传过来的数据*/
    private class OnReceivedCallbackImp implements OnReceivedCallback {

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceived(String s, Message message) {
            // Dispatches on the message id; each branch publishes its data to MyObservable
            // observers under its own ObservEnum id.
            if (message.getId() == MessageID.TYPE_MAP_FOUND.getId()) {

                LogUtil.e(TAG, "Map Found!Map Found!");
                GarreTixDictionary body = message.getBody();
                mapInfo[0]=body.getFloat("mapX");
                mapInfo[1]=body.getFloat("mapZ");
                mapInfo[2]=body.getFloat("vioX");
                mapInfo[3]=body.getFloat("vioZ");
                mapInfo[4]=body.getString("mapId");
                mapInfo[5]=body.getString("mapGPS");


                //通知观察者，AR已识别到地图
                ObservBean<Object[]> observBean=new ObservBean<>(ObservEnum.A_Map_BeFound.getId(),mapInfo);
                myObservable.notifyChange(observBean);

            } else if(message.getId()==MessageID.TYPE_TRACK_START.getId()){
                //通知外界可以调用track方法了
                myObservable.notifyChange(new ObservBean(ObservEnum.GARRETIX_TRACK_START.getId(),null));
            } else if (message.getId() == MessageID.TYPE_CHECK_ARCORE.getId()) {
                Log.e(TAG, "TYPE_CHECK_ARCORE：" + message.getBody().getInt32("available"));
                ObservBean<Integer> observBean = new ObservBean<>(ObservEnum.CHECK_ARCORE.getId(), message.getBody().getInt32("available"));
                myObservable.notifyChange(observBean);
            } else if(message.getId()==MessageID.TYPE_LOAD_OVER.getId()){

                //延迟500毫秒通知AR加载完成
                Handler handler=new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {

                    Log.e(TAG,"时间："+System.currentTimeMillis());
                    ObservBean observBean=new ObservBean(ObservEnum.LAST_AR_LOADOVER.getId(),null);
                    myObservable.notifyChange(observBean);
                },500);
            } else if (message.getId() == MessageID.TYPE_TARGET_DIRECTION.getId()) {

                // 用于绘制目标方向指示箭头，获取返回目的地的屏幕坐标，还有手机的位置
                GarreTixDictionary body = message.getBody();
                int screenX = body.getInt32("screenX");
                int screenY = body.getInt32("screenY");
                int screenValid = body.getInt32("screenValid");

                // The target's screen position is published only when screenValid is 1, but the
                // VIO pose below is published on every direction message.
                if (screenValid == 1) {
                    ObservBean<int[]> observBean = new ObservBean<>(ObservEnum.DEST_DIRECTION_INDICATION.getId(), new int[]{screenX, screenY});
                    MyObservable.getInstance().notifyChange(observBean);
                }

                //获取VIO位姿并通知观察者
                float vioX = body.getFloat("vioX");
                float vioY = body.getFloat("vioY");
                float vioZ = body.getFloat("vioZ");
                ObservBean<float[]> observBean = new ObservBean<>(ObservEnum.VIOPOSE_VALUE.getId(), new float[]{vioX, vioY, vioZ});
                MyObservable.getInstance().notifyChange(observBean);
            } else if(message.getId()==MessageID.TYPE_REDPACKAGE_COUPON.getId()){
                GarreTixDictionary arDictionary=message.getBody();
                String pointName=arDictionary.getString("category");
                String type=arDictionary.getString("value");
                LogUtil.e(TAG,"category:"+pointName+", value:"+type);

                // The category string goes into the bean's key and the value string becomes its
                // payload.
                ObservBean<String> observBean = new ObservBean<>(ObservEnum.REDPACKAGE_COUPON.getId(),type);
                observBean.setKey(pointName);
                MyObservable.getInstance().notifyChange(observBean);
            }
        }
    }


    /**
     * 加载map文件成二进制数据的异步任务
     */
    private static class LoadMapTask extends AsyncTask<Object, Object, byte[]> {

        private String path;  //本地地图文件路径
        private String mapId;
        private String gps;
        private String mapName; //地图文件名
        private Pair<Float, Float> pair;

        private MessageClient messageClient;
        private MessageConnection messageConnection;

        public LoadMapTask(String path,String mapId,String gps, String mapName, Pair<Float, Float> pair, MessageClient messageClient, MessageConnection messageConnection) {
            this.path = path;
            this.mapId=mapId;
            this.gps=gps;
            this.mapName = mapName;
            this.pair = pair;
            this.messageClient = messageClient;
            this.messageConnection = messageConnection;
        }

        @Override
        protected byte[] doInBackground(Object... objects) {

            //读取本地地图的二进制数据
            byte[] mapData = OCUtil.getInstent().readFileContentAsBytes(path);
            return mapData;
        }

        @Override
        protected void onPostExecute(byte[] mapData) {
            super.onPostExecute(mapData);
            // Map data is sent only when the file was read and a client existed when the task was
            // created; otherwise the load ends silently.
            if (mapData != null && mapData.length > 0) {
                if(messageClient!=null) {

                    //给AR后台发送地图数据
                    messageConnection.loadARMapData(path, mapData, mapId,gps, mapName, pair, messageClient);
                }
            }
        }
    }
}
