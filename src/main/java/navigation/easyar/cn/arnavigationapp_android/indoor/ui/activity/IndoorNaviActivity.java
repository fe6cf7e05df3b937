package navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity;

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
import cn.garretix.navi.occlient.map.ARMapClient;
import cn.garretix.navi.occlient.map.ArMapResponse;
import cn.garretix.navi.occlient.map.MapData;
import cn.garretix.navi.occlient.map.SearchMapParams;
import cn.garretix.navi.occlient.map.TargetData;
import cn.garretix.navi.occlient.net.AsyncCallback;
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
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.fragment.IndoorNaviFragment;

/**
 * 室内导航：2D导航地图（IndoorNaviFragment）与AR画面（GarreTixFragment），由ARNavigationSession连接。
 * Started by IndoorHomeActivity with the start/end info; IndoorNaviFragment sets the result.
 */
public class IndoorNaviActivity extends NaviBaseActivity implements IARNavigationSession, Observer {
    public static final String TAG = "IndoorNaviActivity";
    private ARNavigationSession arNavigationSession;
    private MapVendorAdapter mapVendorAdapter = new MapVendorAdapter();
    private GarreTixFragment garreTixFragment;
    private ARMapClient arMapClient = new ARMapClient();
    private TextView naviInfoTextView;
    /** AR画面加载完成后才能接收路线 */
    private boolean arLoadOver = false;
    private Runnable sendRoute;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_navi);
        naviInfoTextView = findViewById(R.id.naviInfo_TextView);
        MyObservable.getInstance().addObserver(this);
        arMapClient.setARMapServerAddress(getString(R.string.ar_map_server_address));
        arMapClient.setMapTargetBaseUrl(getString(R.string.ar_map_target_base_url));

        arNavigationSession = new ARNavigationSession();
        arNavigationSession.iarNavigationSession = this;
        arNavigationSession.setMapVendorAdaptor(mapVendorAdapter);
        arNavigationSession.startIndoor(PositionHolder.getInstance().currentIndoorPosition);

        IndoorNaviFragment indoorNaviFragment = new IndoorNaviFragment();
        indoorNaviFragment.setArguments(getIntent().getExtras());
        indoorNaviFragment.setMapVendorAdapter(mapVendorAdapter);
        getSupportFragmentManager().beginTransaction().add(R.id.navi_Layout, indoorNaviFragment).commitNow();
        garreTixFragment = new GarreTixFragment();
        getFragmentManager().beginTransaction().add(R.id.ar_Layout, garreTixFragment).commit();
        // 会话已开始，2D导航可以通知路线
        MyObservable.getInstance().notifyChange(new ObservBean(ObservEnum.STARTNAVI_NOTIFYPATH.getId(), null));
    }

    @Override
    protected void onResume() {
        super.onResume();
        arNavigationSession.resume();
    }

    @Override
    protected void onPause() {
        arNavigationSession.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MyObservable.getInstance().deleteObserver(this);
        arNavigationSession.cancel();
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        ObservBean observBean = (ObservBean) arg;
        if (observBean.getId() == ObservEnum.DESTROY_NAVI.getId()) {
            finish();
        } else if (observBean.getId() == ObservEnum.LAST_AR_LOADOVER.getId()) {
            arLoadOver = true;
            if (sendRoute != null) {
                sendRoute.run();
            }
        }
    }

    @Override
    public void onNaviPathPlaned(ArrayList navimapdata, ArrayList navigpsData, String anims, String directionSign, int routeType, int planId) {
        // MessageConnection.sendRoutePointsInfo(routePoints, animsJson, directionSignJson, routeMode, terminalType)
        sendRoute = () -> garreTixFragment.sendRoutePointsInfo(navimapdata, anims, directionSign, routeType, planId);
        if (arLoadOver) {
            sendRoute.run();
        }
    }

    @Override
    public void onNaviInfoUpdated(NaviInfo naviInfo) {
        naviInfoTextView.setText(getString(R.string.naviinfo, naviInfo.routeRemainDistance, naviInfo.other));
    }

    @Override
    public void onNaviStatusUpdated(NaviStatus naviStatus) {
        if (naviStatus == NaviStatus.NaviStatusArriveDestnaion) {
            naviInfoTextView.setText(getString(R.string.arrived));
        }
    }

    @Override
    public void onMapContentWillDownload(String p_name, TargetData p_map) {
    }

    /** 下载附近的AR地图，下载完成后交给AR画面 */
    @Override
    public void onMapTargetWillDownload(MapData mapData) {
        showDownloadDialog();
        arMapClient.downloadMap(mapData, new AsyncCallback<String>() {
            @Override
            public void onSuccess(String path) {
                hideDownloadDialog(false);
                garreTixFragment.loadARMapData(path, mapData.getMapId(), mapData.getGps(), mapData.getName(), (Pair<Float, Float>) mapData.getOther());
            }

            @Override
            public void onFail(Throwable error) {
                hideDownloadDialog(false);
                LogUtil.e(TAG, "AR地图下载失败：" + error.getMessage());
            }

            @Override
            public void onProgress(String message, float progress) {
                ObservBean<Float> observBean = new ObservBean<>(ObservEnum.DOWNLOAD_MAPTARGET_PROGRESS.getId(), progress);
                observBean.setKey(mapData.getMapId());
                MyObservable.getInstance().notifyChange(observBean);
            }
        });
    }

    @Override
    public void onMapFound(String uniqueIdString, float offset_x, float offset_y) {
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
    }
}
