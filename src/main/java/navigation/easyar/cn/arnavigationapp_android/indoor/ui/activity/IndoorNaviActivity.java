/*
 * Runs the indoor navigation screen, tying a 2D map fragment and an AR fragment to one
 * ARNavigationSession. onCreate configures the map client, starts the session and adds both
 * fragments. The session then calls back through IARNavigationSession with routes, progress and
 * map requests, which this class answers by querying or downloading through ARMapClient and
 * passing the results to the AR fragment. Events from other screens arrive through the
 * MyObservable singleton in update. The session and the orientation sensor follow the lifecycle:
 * resumed in onResume, paused in onPause, with the session cancelled in onDestroy.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.widget.TextView;

import cn.garretix.navi.ARNavigationSession;
import cn.garretix.navi.IARNavigationSession;
import cn.garretix.navi.MapVendorAdapter;
import cn.garretix.navi.NaviInfo;
import cn.garretix.navi.NaviStatus;
import cn.garretix.navi.PointD;
import cn.garretix.navi.PositionHolder;
import cn.garretix.navi.RouteMode;
import cn.garretix.navi.occlient.map.ARMapClient;
import cn.garretix.navi.occlient.map.ArMapResponse;
import cn.garretix.navi.occlient.map.ManifestBean;
import cn.garretix.navi.occlient.map.MapData;
import cn.garretix.navi.occlient.map.SearchMapParams;
import cn.garretix.navi.occlient.map.TargetData;
import cn.garretix.navi.occlient.net.AsyncCallback;
import cn.garretix.navi.util.IndoorMapUtil;
import cn.garretix.navi.util.LogUtil;

import com.garretix.waicproject.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.common.ui.activity.NaviBaseActivity;
import navigation.easyar.cn.arnavigationapp_android.common.ui.fragment.GarreTixFragment;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog.ARNaviguideDialog;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog.NaviTipsDialog;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.fragment.IndoorNaviFragment;

/**
 * 室内导航：2D导航地图（IndoorNaviFragment）与AR画面（GarreTixFragment），由ARNavigationSession连接。
 * Started by IndoorHomeActivity with the start/end info; IndoorNaviFragment sets the result (pause 120),
 * the end of the navigation sets NAVIEND_RESULTCODE.
 */
public class IndoorNaviActivity extends NaviBaseActivity implements IARNavigationSession, Observer, SensorEventListener {
    public static final String TAG = "IndoorNaviActivity";
    private ARNavigationSession arNavigationSession;
    /**
     * One adapter instance goes to both the session and IndoorNaviFragment, so the two share map
     * vendor state.
     */
    private MapVendorAdapter mapVendorAdapter = new MapVendorAdapter();
    /**
     * Created in onCreate, this fragment receives every route, map and rectification result meant
     * for the AR view.
     */
    private GarreTixFragment garreTixFragment;
    /**
     * Its server addresses are set in onCreate, before the session can ask for any search or
     * download.
     */
    private ARMapClient arMapClient = new ARMapClient();
    private TextView naviInfoTextView;
    /** AR画面中用户的位置（VIO位姿的x、z） */
    private PointD vioPose;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_navi);
        naviInfoTextView = findViewById(R.id.naviInfo_TextView);
        // Registered before the session starts, so no early event is missed. onDestroy removes it
        // again, so the singleton stops calling a finished activity.
        MyObservable.getInstance().addObserver(this);
        arMapClient.setServerAddress(getString(R.string.ar_oc_server_address));
        arMapClient.setARMapServerAddress(getString(R.string.ar_map_server_address));
        arMapClient.setMapTargetBaseUrl(getString(R.string.ar_map_target_base_url));

        arNavigationSession = new ARNavigationSession();
        // Set before startIndoor, so the session's first callbacks already reach this activity.
        arNavigationSession.iarNavigationSession = this;
        arNavigationSession.setMapVendorAdaptor(mapVendorAdapter);
        arNavigationSession.startIndoor(PositionHolder.getInstance().currentIndoorPosition);
        // The mode comes from a static field of IndoorHomeActivity, and update reads the same
        // field to decide how a found map is reported.
        arNavigationSession.setCurrentRouteMode(IndoorHomeActivity.routeMode);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        IndoorNaviFragment indoorNaviFragment = new IndoorNaviFragment();
        // The start and end info from the launching intent passes to the 2D fragment unchanged.
        indoorNaviFragment.setArguments(getIntent().getExtras());
        indoorNaviFragment.setMapVendorAdapter(mapVendorAdapter);
        // commitNow adds the 2D fragment at once, while the AR fragment below is added with the
        // platform manager's asynchronous commit.
        getSupportFragmentManager().beginTransaction().add(R.id.navi_Layout, indoorNaviFragment).commitNow();
        garreTixFragment = new GarreTixFragment();
        getFragmentManager().beginTransaction().add(R.id.ar_Layout, garreTixFragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        arNavigationSession.resume();
        // The heading is tracked only while the activity is resumed, and onPause unregisters the
        // same listener.
        sensorManager.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        // The session and sensor are stopped before super.onPause, the reverse of the order used
        // in onResume.
        arNavigationSession.pause();
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MyObservable.getInstance().deleteObserver(this);
        // The session is cancelled only here; onPause just pauses it.
        arNavigationSession.cancel();
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every argument must be an ObservBean, or the cast throws ClassCastException. Ids that
        // match no branch below are ignored.
        ObservBean observBean = (ObservBean) arg;
        if (observBean.getId() == ObservEnum.DESTROY_NAVI.getId()) {
            finish();
        } else if (observBean.getId() == ObservEnum.LAST_AR_LOADOVER.getId()) {
            // AR画面加载完成后才能接收路线，2D导航可以通知路线
            MyObservable.getInstance().notifyChange(new ObservBean(ObservEnum.STARTNAVI_NOTIFYPATH.getId(), null));
        } else if (observBean.getId() == ObservEnum.A_Map_BeFound.getId()) {
            // mapX, mapZ, vioX, vioZ, mapId, mapGPS ("[lng,lat]")
            Object[] mapInfo = (Object[]) observBean.getValue();
            String mapId = (String) mapInfo[4];
            // Strips the first and last characters, then splits on commas: "[121.5,31.2]" becomes
            // "121.5,31.2" and then {"121.5", "31.2"}.
            String[] gps = ((String) mapInfo[5]).substring(1, ((String) mapInfo[5]).length() - 1).split(",");
            // Spatial-map mode reports only the id and GPS. Other modes also pass the four floats,
            // which must be Float objects because the casts unbox them.
            if (IndoorHomeActivity.routeMode == RouteMode.RouteModeBySpatialMap) {
                arNavigationSession.notifyNaviMapFound(mapId, gps);
            } else {
                arNavigationSession.notifyMapFound(mapId, gps, (float) mapInfo[0], (float) mapInfo[1], (float) mapInfo[2], (float) mapInfo[3]);
            }
            // The map's content package is queried in both modes.
            queryMapTarget(mapId);
        } else if (observBean.getId() == ObservEnum.GARRETIX_TRACK_START.getId()) {
            // Sends index 0 of the latest orientation values, which onSensorChanged copies in.
            garreTixFragment.sendNorthAngel(orientationAngels[0]);
        } else if (observBean.getId() == ObservEnum.VIOPOSE_VALUE.getId()) {
            float[] pose = (float[]) observBean.getValue();
            // Keeps elements 0 and 2 of the pose and skips index 1, so the array needs at least
            // three values. vioPose is null until the first such event.
            vioPose = new PointD(pose[0], pose[2]);
        } else if (observBean.getId() == ObservEnum.BEACON_RECTIFY_DEVIATION.getId()) {
            // 信标定位（墨卡托）换算为gcj02，x=纬度, y=经度
            double[] xy = (double[]) observBean.getValue();
            double[] lngLat = IndoorMapUtil.mercator2Gcj02(xy[0], xy[1]);
            // The converted pair goes into PointD swapped: index 1 becomes x and index 0 becomes
            // y.
            PointD offset = arNavigationSession.rectifyDeviationSimple(new PointD(lngLat[1], lngLat[0]), vioPose);
            // When the offset is null, nothing is sent to the AR view.
            if (offset != null) {
                garreTixFragment.sendRectifyDeviationInfo((float) offset.x, (float) offset.y);
            }
        } else if (observBean.getId() == ObservEnum.CHECK_ARCORE.getId()) {
            // 设备不支持AR时按2D路线导航
            if ((int) observBean.getValue() == 0) {
                // Only the value 0 shows the tip, and the cast needs an Integer value; any other
                // number does nothing.
                new NaviTipsDialog(this).show();
            }
        } else if (observBean.getId() == ObservEnum.INDOOR_PACKUP_NAVILAYOUT.getId()) {
            new ARNaviguideDialog(this).show();
        } else if (observBean.getId() == ObservEnum.INDOOR_NAVI_END.getId()) {
            // This only sets the result, and finishing happens elsewhere, for example in the
            // DESTROY_NAVI branch.
            setResult(IndoorNaviFragment.NAVIEND_RESULTCODE);
        }
    }

    /** 查询识别到的地图的内容包 */
    private void queryMapTarget(String mapId) {
        arMapClient.queryMapEzp(mapId, mapId, new AsyncCallback<ArMapResponse<TargetData>>() {
            @Override
            public void onSuccess(ArMapResponse<TargetData> response) {
                // The reply's result goes straight to the session under the same map id.
                arNavigationSession.notifyMapTarget(mapId, response.getResult());
            }

            @Override
            public void onFail(Throwable error) {
                // A failure is only logged, and the session is not told about it.
                LogUtil.e(TAG, "查询地图内容失败：" + error.getMessage());
            }

            @Override
            public void onProgress(String message, float progress) {
            }
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Copies as many values as orientationAngels holds, so each event must carry at least that
        // many.
        System.arraycopy(event.values, 0, orientationAngels, 0, orientationAngels.length);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onNaviPathPlaned(ArrayList navimapdata, ArrayList navigpsData, String anims, String directionSign, int routeType, int planId) {
        // MessageConnection.sendRoutePointsInfo(routePoints, animsJson, directionSignJson, routeMode, terminalType)
        garreTixFragment.sendRoutePointsInfo(navimapdata, anims, directionSign, routeType, planId);
    }

    @Override
    public void onNaviInfoUpdated(NaviInfo naviInfo) {
        // The resource string formats the remaining distance and the other field into one line.
        naviInfoTextView.setText(getString(R.string.naviinfo, naviInfo.routeRemainDistance, naviInfo.other));
    }

    @Override
    public void onNaviStatusUpdated(NaviStatus naviStatus) {
        // Only the arrival status changes the text; any other status leaves the last progress line
        // in place.
        if (naviStatus == NaviStatus.NaviStatusArriveDestnaion) {
            naviInfoTextView.setText(getString(R.string.arrived));
        }
    }

    @Override
    public void onMapContentWillDownload(String p_name, TargetData p_map) {
        arMapClient.downloadMapEzp(p_map, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String path) {
                // 每个内容的配置（缩放、位置、旋转）随内容包交给AR画面
                for (ManifestBean content : p_map.getManifest()) {
                    // Each manifest entry is loaded from the same downloaded path under the same
                    // package name p_name.
                    garreTixFragment.loadMapTarget(content.getType(), path, content.toString(), p_name);
                }
            }

            @Override
            public void onFail(Throwable error) {
                LogUtil.e(TAG, "地图内容下载失败：" + error.getMessage());
            }

            @Override
            public void onProgress(String message, float progress) {
            }
        });
    }

    /** 下载附近的AR地图，下载完成后交给AR画面 */
    @Override
    public void onMapTargetWillDownload(MapData mapData) {
        // The dialog is hidden again on both success and failure, so a finished download never
        // leaves it showing.
        showDownloadDialog();
        arMapClient.downloadMap(mapData, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String path) {
                hideDownloadDialog(false);
                // getOther is cast without a check to a Pair of floats. GarreTixFragment sends the
                // two values as mapVIOX and mapVIOZ, so Pair(1.5f, 2f) yields 1.5 and 2.
                garreTixFragment.loadARMapData(path, mapData.getMapId(), mapData.getGps(), mapData.getName(), (Pair<Float, Float>) mapData.getOther());
            }

            @Override
            public void onFail(Throwable error) {
                hideDownloadDialog(false);
                LogUtil.e(TAG, "AR地图下载失败：" + error.getMessage());
            }

            @Override
            public void onProgress(String message, float progress) {
                // Progress goes to every observer with the map id as the key, which tells which
                // download it belongs to.
                ObservBean<Float> observBean = new ObservBean<>(ObservEnum.DOWNLOAD_MAPTARGET_PROGRESS.getId(), progress);
                observBean.setKey(mapData.getMapId());
                MyObservable.getInstance().notifyChange(observBean);
            }
        });
    }

    @Override
    public void onMapFound(String uniqueIdString, float offset_x, float offset_y) {
        // The offsets go to the AR view as a rectification, the same call the beacon branch of
        // update makes.
        garreTixFragment.sendRectifyDeviationInfo(offset_x, offset_y);
    }

    /** 定时搜索附近的AR地图（p_nearby: x=纬度, y=经度） */
    @Override
    public void onSearchMapNearby(PointD p_nearby, String p_floor) {
        SearchMapParams params = new SearchMapParams();
        params.setLatitude(p_nearby.x);
        params.setLongitude(p_nearby.y);
        params.setFloor(p_floor);
        arMapClient.searchMap(params, new AsyncCallback<ArMapResponse<List<MapData>>>() {
            @Override
            public void onSuccess(ArMapResponse<List<MapData>> response) {
                // A reply whose result is null is dropped without notifying the session.
                if (response.getResult() != null) {
                    arNavigationSession.notifyMapsSearch(response.getResult());
                }
            }

            @Override
            public void onFail(Throwable error) {
                LogUtil.e(TAG, "搜索AR地图失败：" + error.getMessage());
            }

            @Override
            public void onProgress(String message, float progress) {
            }
        });
    }

    @Override
    public void onNaviMapFound(String id, float offset_x, float offset_y) {
        // Passes the navigation map id and its offsets on to the AR view.
        garreTixFragment.sendNaviMapData(id, offset_x, offset_y);
    }
}
