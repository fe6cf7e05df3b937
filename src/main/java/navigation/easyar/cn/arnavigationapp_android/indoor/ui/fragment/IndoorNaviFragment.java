/*
 * Runs one indoor navigation session on an H5View map and passes its progress to a
 * MapVendorAdapter. The start and end come from the fragment arguments. The map reports the route
 * points once it has loaded, and navigation starts only when those points have been parsed and a
 * STARTNAVI_NOTIFYPATH event has also arrived on the shared MyObservable, in either order. Static
 * MapLayout listeners feed floor changes and coordinates into currentPosition and move the map's
 * position marker. A floor change on a multi-floor route, or a resume after a route exists, sends
 * the user back to IndoorHomeActivity to confirm the start again.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garretix.navi.IndoorNaviPoint;
import cn.garretix.navi.IndoorPosition;
import cn.garretix.navi.MapVendorAdapter;
import cn.garretix.navi.NaviInfo;
import cn.garretix.navi.NaviStatus;
import cn.garretix.navi.PointD;
import cn.garretix.navi.TerminalType;
import cn.garretix.navi.util.LogUtil;

import com.garretix.waicproject.R;
import com.google.gson.Gson;
import com.midaza.outlinelibrary.bean.LocationBean;
import com.midaza.outlinelibrary.callback.OnFloorGetListener;
import com.midaza.outlinelibrary.callback.OnLocationError;
import com.midaza.outlinelibrary.callback.OnLocationGetListener;
import com.midaza.outlinelibrary.listerer.H5ResultListener;
import com.midaza.outlinelibrary.view.H5View;
import com.midaza.outlinelibrary.view.MapLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.bean.IndoorNaviStartEndInfo;
import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.indoor.bean.IndoorNaviInfo;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.widget.ArcLayoutIndoor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 室内导航展示Fragment
 */
public class IndoorNaviFragment extends BaseFragment implements View.OnClickListener,H5ResultListener,Observer {

    public static final String TAG = "IndoorNaviFragment";
    /**
     * Holds the start and end points and floor ids, read from the fragment arguments in onCreate
     * and passed back to IndoorHomeActivity by restartNavi.
     */
    private IndoorNaviStartEndInfo naviStartEndInfo;
    /**
     *  finish navi resultcode
     */
    public static final int NAVIEND_RESULTCODE = 0x77;
    /**
     * Set as the activity result by restartNavi, with the start/end info attached, when navigation
     * is abandoned so the start can be confirmed again.
     */
    public static final int NAVIPAUSE_RESULTCODE = 0x78;
    private RelativeLayout rootLayout;
    private ImageView packupImageView;
    /**
     * 地图展示弹出View
     */
    private ArcLayoutIndoor scaleLayout;
    /**
     * ScaleLayout动画监听，调整导航地图View的收起状态
     */
    private ArcLayoutIndoor.ScaleAnimationListener scaleAnimationListener = new ArcLayoutIndoor.ScaleAnimationListener(){

        @Override
        public void onScaleStart() {
            // The map is unpacked while the arc layout scales and packed again when it finishes
            // (see setNaviViewPackup).
            setNaviViewPackup(false);
        }

        @Override
        public void onScaleFinish() {
            setNaviViewPackup(true);
        }
    };
    private H5View naviView;
    /**地图缩放的等级*/
    private float zoom = 17;
    // 导航路线中线点位
    private ArrayList<ArrayList<IndoorNaviPoint>> naviPaths = new ArrayList<>();
    /**
     * One instance is reused: onNavProcess overwrites its fields and hands it to the adapter on
     * each progress report.
     */
    private NaviInfo naviInfo = new NaviInfo();
    //MapVendorAdapter
    private MapVendorAdapter mapVendorAdapter;
    /**能否接受NotifyRoutePoints*/
    private boolean canNotifyRoutePoints = false;
    /**路线计算成功*/
    private boolean calculateRouteSuccess = false;
    /**是否处于导航状态*/
    private boolean isNaving = false;
    /**地图能否缩放*/
    private boolean zoomSwitch = false;
    /**当前位置信息*/
    private IndoorPosition currentPosition = new IndoorPosition();
    /**新楼层提示*/
    private AlertDialog newFloorTip;
    /**地图状态、坐标文本*/
    private TextView coordinateTextView,floorTextView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry this parcelable under the startendinfo key, otherwise the next
        // line throws.
        naviStartEndInfo = getArguments().getParcelable(getString(R.string.startendinfo));
        // The user stands on the start floor; positioning reports a floor only when it changes.
        currentPosition.modifyFloor(naviStartEndInfo.getStartFloorId());
        MyObservable.getInstance().addObserver(this); //注册观察者
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indoornavi_layout,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.e(TAG, "onViewCreated");
        coordinateTextView = (TextView) view.findViewById(R.id.coordinate_TextView);
        floorTextView = (TextView) view.findViewById(R.id.floor_TextView);
        rootLayout = (RelativeLayout) view.findViewById(R.id.root_Layout);
        packupImageView = (ImageView) view.findViewById(R.id.packup_ImageView);
        packupImageView.setOnClickListener(this);
        scaleLayout = (ArcLayoutIndoor) view.findViewById(R.id.scale_Layout);
        scaleLayout.setScaleAnimationListener(scaleAnimationListener);
        naviView = (H5View) view.findViewById(R.id.navi_view);
        naviView.setOnResultListener(this);
        naviView.setAudioPlay(true);
        //显示等待框
        LogUtil.e(TAG,"显示规划路线中的提示");
        // The dialog stays up until startNaviNotifyRoutePoints hides it, which happens on the
        // first route parse or notify event.
        showLoadingDialog(getString(R.string.calculaetroute));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These MapLayout setters are static, so onDestroy resets them to null to stop callbacks
        // from reaching this fragment after it is gone.
        MapLayout.setOnLocationError(new OnLocationError() {
            @Override
            public void locationError(String msg) {
                LogUtil.e(TAG, "错误："+msg);
            }
        });

        MapLayout.setStaticOnFloorGetListener(new OnFloorGetListener() {

            @Override
            public void floorGetListener(String floor) {
                floorTextView.setText(floor);
                LogUtil.e(TAG,"楼层:"+floor);

                // The new-floor tip needs three things: both floors are known and differ, the
                // route has more than one segment, and isStop is false. On a single-floor route
                // naviPaths.size() is 1, so no tip appears.
                if (!TextUtils.isEmpty(currentPosition.floor) && !TextUtils.isEmpty(floor)) {
                    if (!floor.equals(currentPosition.floor) && naviPaths.size() > 1 && !isStop) {
                        LogUtil.e(TAG,"到达新楼层");
                        showNewFloorTip();
                    }
                }

                // When naviView is null the local floor state is not updated either, so the next
                // report compares against the old floor again.
                if (naviView == null){
                    LogUtil.e(TAG,"naviView为空");
                    return;
                }

                //楼层变化，更新当前楼层
                if (!floor.equals(currentPosition.floor)) {
                    // Both currentPosition and the positionHolder copy are updated, so every
                    // reader sees the same floor.
                    currentPosition.modifyFloor(floor);
                    positionHolder.currentIndoorPosition.floor = floor;
                    if (!TextUtils.isEmpty(currentPosition.floor)) {
                        naviView.changeFloor(currentPosition.floor);
                    } else {
                        //changeFloor切换楼层
                        naviView.changeFloor(positionHolder.currentIndoorPosition.floor);
                    }
                }
                // Uses the local projected point if it exists; otherwise it falls back to the
                // positionHolder point.
                if (currentPosition.projectXY != null) {
                    //调换楼层之后，更新位置
                    naviView.positionUpdateListener(currentPosition.projectXY.x,currentPosition.projectXY.y, currentPosition.floor);
                } else {
                    naviView.positionUpdateListener(positionHolder.currentIndoorPosition.projectXY.x,positionHolder.currentIndoorPosition.projectXY.y, positionHolder.currentIndoorPosition.floor);
                }

            }
        });

        MapLayout.setOnLocationGetListener(new OnLocationGetListener() {
            @Override
            public void locationGetListener(LocationBean locationBean) {
                coordinateTextView.setText(locationBean.getX()+","+locationBean.getY()+"\n"+locationBean.getScore());
                //更新标签位置信息
                if(locationBean.getScore()>78){
                    ObservBean observBean = new ObservBean(ObservEnum.BEACON_RECTIFY_DEVIATION.getId(),new double[]{locationBean.getX(),locationBean.getY()});
                    MyObservable.getInstance().notifyChange(observBean);
                }
                // Both position holders are updated before the map is moved, so the marker shows
                // the new fix.
                positionHolder.currentIndoorPosition.modifyPosition(locationBean.getX(),locationBean.getY());
                currentPosition.modifyPosition(new PointD(locationBean.getX(),locationBean.getY()));
                //更新位置
                if(naviView!=null){
                    naviView.positionUpdateListener(currentPosition.projectXY.x,currentPosition.projectXY.y,currentPosition.floor);
                }
                LogUtil.e(TAG,"Navi当前位置:"+locationBean.getX()+","+locationBean.getY()+";"+positionHolder.currentIndoorPosition.floor+";得分:"+locationBean.getScore());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the fragment resumes, restartNavi is also called. It does nothing until a route has
        // been parsed, so only a resume during or after navigation sends the user back.
        naviView.onResume();
        // 重新开始导航
        restartNavi();
    }

    @Override
    public void onPause() {
        // The map is paused before the base class pause runs; onDestroy later stops navigation,
        // clears the route and loads a blank page into the WebView.
        naviView.onUnResume();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        //停止导航
        naviView.stopNav();
        //清除线和Marker
        naviView.cleanLineAndMarker();
        //销毁WebView资源
        naviView.getmX5WebView().loadUrl("about:blank");
        super.onDestroy();
        hideNewFloorTip();
        // Unregistering here ends the static location and floor callbacks and the observer events
        // set up earlier.
        MapLayout.setOnLocationError(null);
        MapLayout.setStaticOnFloorGetListener(null);
        MapLayout.setOnLocationGetListener(null);
        MyObservable.getInstance().deleteObserver(this);//取消注册
        LogUtil.e(TAG, "onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.packup_ImageView:
                // Packs the map locally and also sends INDOOR_PACKUP_NAVILAYOUT so other observers
                // can collapse their own layout.
                setNaviViewPackup(true);
                MyObservable.getInstance().notifyChange(new ObservBean(ObservEnum.INDOOR_PACKUP_NAVILAYOUT.getId(),null));
                break;
        }
    }

    @Override
    public void onMapLoadSucess() {
        // Route planning begins once the map has loaded, and its result comes back through
        // onLinePoints. The zoom is raised to 23 after a 4000 ms delay on the main looper.
        LogUtil.e(TAG, "导航地图加载成功");
        LogUtil.e(TAG, "起点:"+naviStartEndInfo.getStart().x+","+naviStartEndInfo.getStart().y+","+naviStartEndInfo.getStartFloorId());
        LogUtil.e(TAG, "终点:"+naviStartEndInfo.getEnd().x+","+naviStartEndInfo.getEnd().y+","+naviStartEndInfo.getEndFloorId());
        //初始化路线
        naviView.initNavRoad(naviStartEndInfo.getStart().x, naviStartEndInfo.getStart().y, naviStartEndInfo.getStartFloorId(),naviStartEndInfo.getEnd().x,naviStartEndInfo.getEnd().y,naviStartEndInfo.getEndFloorId());
        //延迟设置地图缩放等级
        new Handler(getActivity().getMainLooper()).postDelayed(()-> naviView.setZoom(23), 4000);
    }

    @Override
    public void onNavProcess(String arg) {
        // The progress JSON is parsed into IndoorNaviInfo. The remaining distance is cut to a
        // long, and the remaining time is that value divided by 1, so 35.8 gives distance 35 and
        // time 35. The message is copied, and the adapter must already be set or the notify call
        // throws.
        IndoorNaviInfo indoorNaviInfo = new Gson().fromJson(arg, IndoorNaviInfo.class);
        /** 终点剩余距离 */
        naviInfo.routeRemainDistance = (long) indoorNaviInfo.getDistanceToEnd();
        //** 终点剩余时间 */
        naviInfo.routeRemainTime = naviInfo.routeRemainDistance / 1;
        //导航消息
        naviInfo.other = indoorNaviInfo.getMessage();
        //通知导航数据变化
        mapVendorAdapter.notifyNaviInfoChanged(naviInfo);
    }

    @Override
    public void onNavEnd(String arg) {
        LogUtil.e(TAG, "导航结束:"+arg);
        // Arrival is sent to the map vendor first, and then INDOOR_NAVI_END goes to the other
        // observers.
        naviEnd();
    }

    @Override
    public void onNavReplan(String arg) {
        LogUtil.e(TAG, "重新规划开始");
    }

    @Override
    public void onNavDeviate(String arg) {
        LogUtil.e(TAG, "偏离路线:"+arg);
    }

    @Override
    public void onLinePoints(String routePoints) {
        LogUtil.e(TAG, "拐点集合routePoints:"+routePoints);
        parseRoutePoints(routePoints);
    }

    @Override
    public void error(String error) {
        LogUtil.i(TAG, "错误:"+error);
    }

    @Override
    public void update(Observable o, Object obj) {
        // Non-ObservBean values are ignored, and INDOOR_CURRENT_POSITION events are accepted but
        // do nothing.
        if(obj!=null&&obj instanceof ObservBean){
            ObservBean observBean = (ObservBean) obj;
            if(observBean.getId()==ObservEnum.STARTNAVI_NOTIFYPATH.getId()){//Notify
                LogUtil.e(TAG,"update--->"+ObservEnum.STARTNAVI_NOTIFYPATH.getId());
                // This flag stays true once set, so a later route parse can start navigation on
                // its own.
                canNotifyRoutePoints = true;
                startNaviNotifyRoutePoints();
            }else if(observBean.getId()==ObservEnum.INDOOR_CURRENT_POSITION.getId()){
                //定位数据，不做处理
            }
        }
    }

    /**通知导航开始*/
    private void startNaviNotifyRoutePoints(){
        // The loading dialog is hidden on every call, even when navigation does not start yet.
        hideLoadingDialog(true);
        // This is the meeting point of both triggers. If the route was parsed before the notify
        // event, the notify call starts navigation; otherwise the parse does.
        if(canNotifyRoutePoints&&calculateRouteSuccess){
            mapVendorAdapter.notifyNaviStatusChanged(NaviStatus.NaviStatusStart);
            LogUtil.e(TAG,"当前层路线点位:"+naviPaths.get(0).toString());
            // Only the first segment, naviPaths.get(0), goes to the adapter as the current route,
            // while the terminal type is computed from all segments.
            int terminalType = TerminalType.getTerminalType(naviPaths);
            LogUtil.e(TAG,"terminalType:"+terminalType);
            mapVendorAdapter.notifyRouteSetChanged(naviPaths.get(0), terminalType);
            //变更起点楼层
            naviView.changeFloor(naviStartEndInfo.getStartFloorId());
            // The map is moved to the start floor and start point before real navigation starts,
            // so tracking begins from the planned origin.
            naviView.positionUpdateListener(naviStartEndInfo.getStart().x,naviStartEndInfo.getStart().y,naviStartEndInfo.getStartFloorId());
            //开始导航
            naviView.startNav(H5View.NAV_REAL);
            LogUtil.e(TAG, "开始导航");
        }else {
            LogUtil.e(TAG, "导航开关被关闭");
        }
    }

    /**
     * 解析routePoints
     *
     * @param routePoints 路线点位JSON
     */
    private void parseRoutePoints(String routePoints) {
        // Any payload that contains the text "error" is dropped without changing naviPaths or
        // calculateRouteSuccess.
        if (!routePoints.contains("error")) {
            try {
                // Clears the list before parsing. A failure part-way leaves a partial list, while
                // calculateRouteSuccess stays false.
                naviPaths.removeAll(naviPaths);
                calculateRouteSuccess = false;
                JSONObject jsonObject = new JSONObject(routePoints);
                // The payload is expected as {"points":[[{...},...],...]}: an outer array of
                // segments, each an array of point objects turned into IndoorNaviPoint.
                JSONArray jsonArray = jsonObject.getJSONArray("points");
                // An empty points array leaves naviPaths empty and calculateRouteSuccess false,
                // and navigation is not started.
                if (jsonArray.length() > 0) {
                    IndoorNaviPoint indoorNaviPoint;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray subJsonArray = jsonArray.getJSONArray(i);
                        ArrayList<IndoorNaviPoint> points = new ArrayList<IndoorNaviPoint>(subJsonArray.length());
                        for (int j = 0; j < subJsonArray.length(); j++) {
                            JSONObject obj = (JSONObject) subJsonArray.get(j);
                            indoorNaviPoint = new IndoorNaviPoint(obj);
                            points.add(indoorNaviPoint);
                        }
                        // Segments keep their JSON order, so index 0 is the first segment of the
                        // route.
                        naviPaths.add(points);
                    }
                    //路线计算成功
                    calculateRouteSuccess = true;
                    //通知地图SDK，路线计算成功
                    LogUtil.e(TAG,"onLinePoints---startNaviNotifyRoutePoints");
                    // This call starts navigation only if STARTNAVI_NOTIFYPATH has already
                    // arrived.
                    startNaviNotifyRoutePoints();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /* 导航结束 */
    private void naviEnd() {
        /* 通知到达终点 */
        mapVendorAdapter.notifyNaviStatusChanged(NaviStatus.NaviStatusArriveDestnaion);
        /* 通知导航结束 */
        MyObservable.getInstance().notifyChange(new ObservBean(ObservEnum.INDOOR_NAVI_END.getId(),null));
    }

    /* 调整路线 */
    private void restartNavi() {
        // An empty naviPaths means no route yet, so nothing happens, which is the case on the
        // first onResume.
        if (naviPaths.size() > 0) {
            /** 重新返回告诉开始导航页面重新确认起点 */
            LogUtil.e(TAG,"回到上一个Activity，重新确认起点！");
            Intent intent = new Intent(getActivity(), IndoorHomeActivity.class);
            intent.putExtra(getString(R.string.startendinfo),naviStartEndInfo);
            // The activity result is set but the activity is not finished here; DESTROY_NAVI tells
            // the observers to tear navigation down.
            getActivity().setResult(NAVIPAUSE_RESULTCODE, intent);
            //通知销毁导航
            MyObservable.getInstance().notifyChange(new ObservBean(ObservEnum.DESTROY_NAVI.getId(),null));
        }
    }

    protected void showNewFloorTip(){
        try {
            // The dialog is built once and shown at once, so the isShowing check below returns.
            // Later calls reuse it and show it again if it was dismissed.
            if (newFloorTip == null) {
                newFloorTip = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.newfloortips))
                        .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Confirming the tip closes it and goes through restartNavi, which
                                // returns to the start screen when a route exists.
                                restartNavi();
                            }
                        }).setCancelable(false).show();
            }
            if (newFloorTip.isShowing()) {
                return;
            }
            newFloorTip.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void hideNewFloorTip(){
        if(newFloorTip!=null){
            newFloorTip.dismiss();
        }
        // Clearing the reference means a later showNewFloorTip builds a new dialog.
        newFloorTip = null;
    }
    /**
     * 收起导航地图View
     * @param isPackup false ： 恢复拉伸后的状态 true ： 进入收起状态
     */
    public void setNaviViewPackup(boolean isPackup){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)naviView.getLayoutParams();
        // When packed, the top margin is 0. When unpacked it is scaleLayout's top margin, so the
        // map sits below the arc layout. The left and bottom margins are always reset to 0, and
        // the right margin is kept.
        params.setMargins(0,isPackup?0:(int)scaleLayout.getMarginTop(),params.rightMargin,0);
        naviView.setLayoutParams(params);
        // The pack-up button shows only while the map is unpacked.
        packupImageView.setVisibility(isPackup?View.GONE:View.VISIBLE);
    }

    /**
     * 切换AR界面排布模式
     */
    public void changeArLayoutMode(int scrollY){
        // Acts only after a successful route, with zoomSwitch on, a layout present and no layout
        // change already running.
        boolean canChange = calculateRouteSuccess&&zoomSwitch&&scaleLayout!=null&&!scaleLayout.isLayoutModeIsChanging();
        if(canChange){
            // For example, scrollY 60 gives LayoutHalf and 20 gives LayoutMatch; exactly 45, or 0
            // and below, changes nothing.
            if(scrollY>45){ //排布至半屏
                scaleLayout.changeLayoutScreenOrientation(ArcLayoutIndoor.LayoutHalf);
            }else if(scrollY>0&&scrollY<45){
                scaleLayout.changeLayoutScreenOrientation(ArcLayoutIndoor.LayoutMatch);
            }
        }
    }

    /**
     * 全屏AR模式
     */
    public void allScreenStartNavi(){
        // The map is packed first and then the AR layout is expanded to full screen.
        setNaviViewPackup(true);
        scaleLayout.changeLayoutScreenOrientation(ArcLayoutIndoor.LayoutMatch);
    }


    /**
     * Must be set true for changeArLayoutMode to react to scrolling.
     */
    public void setZoomSwitch(boolean zoomSwitch) {
        this.zoomSwitch = zoomSwitch;
    }

    /**
     * Must be called before route points or progress arrive, because both paths call the adapter
     * with no null check.
     */
    public void setMapVendorAdapter(MapVendorAdapter mapVendorAdapter) {
        this.mapVendorAdapter = mapVendorAdapter;
    }
}
