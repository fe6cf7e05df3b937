package navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import cn.garretix.navi.ARNavigationSession;
import cn.garretix.navi.IARNavigationSession;
import cn.garretix.navi.MapVendorAdapter;
import cn.garretix.navi.NaviInfo;
import cn.garretix.navi.NaviStatus;
import cn.garretix.navi.PointD;
import cn.garretix.navi.PositionHolder;
import cn.garretix.navi.occlient.map.MapData;
import cn.garretix.navi.occlient.map.TargetData;

import com.garretix.waicproject.R;

import java.util.ArrayList;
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

    @Override
    public void onMapTargetWillDownload(MapData p_name) {
    }

    @Override
    public void onMapFound(String uniqueIdString, float offset_x, float offset_y) {
    }

    @Override
    public void onSearchMapNearby(PointD p_nearby, String p_floor) {
    }

    @Override
    public void onNaviMapFound(String id, float offset_x, float offset_y) {
    }
}
