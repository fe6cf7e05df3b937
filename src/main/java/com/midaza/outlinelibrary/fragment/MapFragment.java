/*
 * Shows an indoor map floor, tracks the user on it from positioning fixes, and guides them along a
 * multi-stop route to product items. It replans when the user reaches a stop or drifts off the
 * route. Positioning callbacks score each fix and store it in currentCoordinate and positionType,
 * then feed it to the navigation manager. The manager's update callback snaps the location marker
 * to the route, counts deviations and decides when to replan or finish. The map's ready callback
 * creates markerLayer and mapView, so marker work must wait for it. A separate HTTP path posts a
 * road-net request, draws the returned route and converts it into per-floor point lists for a
 * static listener.
 */
package com.midaza.outlinelibrary.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.midaza.gl.camera.CameraAnimCallback;
import com.midaza.gl.camera.CameraUpdateFactory;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.gestures.event.OnMapMoveListener;
import com.midaza.gl.gestures.event.OnSingleTapListener;
import com.midaza.gl.maps.Midaza;
import com.midaza.gl.maps.listener.OnMapReadyListener;
import com.midaza.gl.maps.listener.OnMidazaErrorListener;
import com.midaza.gl.model.Feature;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.navigation.INavigateManager;
import com.midaza.gl.navigation.NavigateFactory;
import com.midaza.gl.navigation.entity.NaviInfo;
import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.entity.PartInfo;
import com.midaza.gl.navigation.exception.NavigateException;
import com.midaza.gl.navigation.listener.OnNavigateRequestListener;
import com.midaza.gl.navigation.listener.OnNavigateUpdateListener;
import com.midaza.gl.utils.TextResourceReader;
import com.midaza.gl.view.MapView;
import com.midaza.gl.view.MapViewOption;
import com.midaza.gl.view.event.OnFloorChangeListener;
import com.midaza.gl.view.event.OnMapSkewChangedListener;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.location.NaviBeanParser;
import com.midaza.outlinelibrary.location.OverlayHelper;
import com.midaza.outlinelibrary.location.PositioningManager;
import com.midaza.outlinelibrary.location.SensorHeadingTracker;
import com.midaza.outlinelibrary.adapter.ComdListAdapter;
import com.midaza.outlinelibrary.adapter.SingleProductItemViewAdapter;
import com.midaza.outlinelibrary.bean.LineResultBean;
import com.midaza.outlinelibrary.bean.LocationBean;
import com.midaza.outlinelibrary.bean.MapBean;
import com.midaza.outlinelibrary.bean.MarkerBean;
import com.midaza.outlinelibrary.bean.NaviBean;
import com.midaza.outlinelibrary.bean.RecommendedProductBean;
import com.midaza.outlinelibrary.bean.RoadNetRequestBean;
import com.midaza.outlinelibrary.callback.CurrentLocationGetListener;
import com.midaza.outlinelibrary.callback.OnBarCodeResultCallBack;
import com.midaza.outlinelibrary.callback.OnFloorViewClickListener;
import com.midaza.outlinelibrary.callback.OnFloorViewGetListener;
import com.midaza.outlinelibrary.callback.OnMapLoadingSucessListener;
import com.midaza.outlinelibrary.callback.OnMapReadyCallBack;
import com.midaza.outlinelibrary.callback.OnMarkerClickListener;
import com.midaza.outlinelibrary.callback.OnNavigateListener;
import com.midaza.outlinelibrary.callback.OnQRScanClickerListener;
import com.midaza.outlinelibrary.callback.OnRoadRequestListener;
import com.midaza.outlinelibrary.callback.OnSwitchCheckedChangeListener;
import com.midaza.outlinelibrary.listerer.NavStateListener;
import com.midaza.outlinelibrary.listerer.OnRvItemClickListener;
import com.midaza.outlinelibrary.marker.AddMarkerInfo;
import com.midaza.outlinelibrary.marker.AdvertMarkerView;
import com.midaza.outlinelibrary.marker.BitmapNaviMarkerView;
import com.midaza.outlinelibrary.marker.BottomWindow;
import com.midaza.outlinelibrary.marker.InfoWindowController;
import com.midaza.outlinelibrary.marker.LocationMarkerView;
import com.midaza.outlinelibrary.marker.NaviMarkerView;
import com.midaza.outlinelibrary.marker.NavOverView;
import com.midaza.outlinelibrary.marker.ProductInfoWindow;
import com.midaza.outlinelibrary.marker.SIngleItemView;
import com.midaza.outlinelibrary.marker.SingleProductItemView;
import com.midaza.outlinelibrary.positionsdk.positioning.MidazaPositioning;
import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.ScanListener;
import com.midaza.outlinelibrary.positionsdk.positioning.tracker.PositionTracker;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerConfig;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;
import com.midaza.outlinelibrary.utils.PLog;
import com.midaza.outlinelibrary.utils.RoadInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends Fragment {

    public static int Algorithm;
    /**
     * Public static, so the value is shared by every instance; onResume overwrites it with 5 each
     * time the fragment resumes.
     */
    public static int RESOUNT_COUNT = 3;
    public static final String TAG = "MapFragment";
    public static final double angleOffset = 20.0;
    /**
     * Static, so one listener serves every fragment instance; parseRouteJson hands each parsed
     * route result to it from the HTTP callback thread.
     */
    public static OnRoadRequestListener mOnRoadRequestListener;
    /**
     * Shared static counter that onResume resets to 0.
     */
    public static int time;

    /**
     * Writes the size of each beacon scan into beaconsView; onNavigateInfo also writes the
     * adsorb-line check into the same view, so whichever runs last wins. Floor ids reported by the
     * scanner are ignored.
     */
    private ScanListener beaconListener = new ScanListener() {
        @Override
        public void onBeaconScanListener(ArrayList<BeaconInfo2> beaconInfos) {
            beaconsView.setText("" + beaconInfos.size());
        }

        @Override
        public void onFloorIdGetListener(String floorId) {

        }
    };
    private ImageView resetLocationView;
    private ImageButton cashButton;
    private Context context;
    private ImageButton parkButton;
    private ImageButton wcButton;
    private Midaza midaza;
    private ImageView scanCodeView;
    private FrameLayout overlayContainer;
    private NavOverView navOverView;
    private TextView navTipView;
    private TextView rvTitleView;
    private SingleProductItemView singleProductItemView;
    private ViewPager productViewPager;
    private ArrayList<SingleProductItemViewFragment> productFragments = new ArrayList<SingleProductItemViewFragment>();
    private LinearLayout locScanLayout;
    private FrameLayout group;

    private String serial = Build.SERIAL;
    private String floorIdCache = "";

    private String routeCache = "";

    /**
     * Single free-placed marker: created on the first addMarker call, moved on later calls, and
     * dropped by removeMarker and by initMapData.
     */
    public BitmapNaviMarkerView addMarker;
    private String navCache = "";

    public double getDistance() {
        return this.navDistance;
    }

    /**
     * These six listeners start as their interface's DEFAULT objects, and each setter ignores
     * null, so a caller can replace them but never clear them. Callers therefore invoke them
     * without null checks.
     */
    private OnMapReadyCallBack mapReadyCallBack = OnMapReadyCallBack.DEFAULT;
    private OnNavigateListener navigateListener = OnNavigateListener.DEFAULT;
    private OnMarkerClickListener markerClickListener = OnMarkerClickListener.DEFAULT;
    private OnSwitchCheckedChangeListener switchListener = OnSwitchCheckedChangeListener.DEFAULT;
    private OnBarCodeResultCallBack barCodeListener = OnBarCodeResultCallBack.DEFAULT;
    private OnQRScanClickerListener qrScanListener = OnQRScanClickerListener.DEFAULT;
    public LocationMarkerView mLocationMarker;
    /**
     * Current navigation target; cleared by onItemAction when that item is acted on, and replaced
     * by both startNavigation overloads with the first parsed bean.
     */
    private NaviBean selectedBean = new NaviBean();
    /**
     * Remaining stops, in the order the navigation manager indexes them; null until the
     * five-argument startNavigation runs, and shrunk by one on each arrival.
     */
    private ArrayList<NaviBean> naviBeans;
    /**
     * Full stop list copied from the last startNavigation call; unlike naviBeans it is not shrunk
     * on arrival, so buildMarkers can draw every stop.
     */
    private ArrayList<NaviBean> naviBeanList = new ArrayList<>();
    private List<NaviBean> instantBeans = new ArrayList<>();
    private List<NaviBean> recommendBeans = new ArrayList<>();
    /**
     * Recommendation markers currently on the map; refreshRecommendMarkers keeps this list and
     * markerLayer in step, adding and removing from both together.
     */
    private ArrayList<AdvertMarkerView> recommendMarkers = new ArrayList<>();
    private MapBean mapBean;
    private RoadNetRequestBean roadRequest = new RoadNetRequestBean();
    private int pageIndex = 0, currentPage = 1;
    private List<NaviMarkerView> itemMarkers = new ArrayList<>();
    /**
     * Info-window controllers whose windows the recommend switch removes through
     * refreshNaviMarkers.
     */
    private List<InfoWindowController> naviMarkers = new ArrayList<>();
    private List<InfoWindowController> naviMarkerBackup = new ArrayList<>();
    private boolean switchChecked = true;
    private INavigateManager navigateManager;
    private LocationMarkerView noTrustMarker;
    private SensorHeadingTracker sensorHelper;
    private PositioningManager positionManager;
    private OverlayHelper markerLayer;
    private ComdListAdapter comdAdapter;
    /**
     * Debug text views: deviation counters, beacon counts and the three parts of the position
     * score are shown here.
     */
    TextView scanBeaconSizeView, beaconsView, gsensorCountView, scoreView, rssiScoreView, disScoreView;
    private String mapJson;
    private String result;//路径数据
    private RecyclerView comdRecyclerView;
    private final double nearDistance = 3.5d;
    /**
     * Target zoom during navigation; onNavigateInfo treats any zoom within 10% of it as reached,
     * and resetToCurrentLocation raises it to 8.
     */
    public double naviZoomLevel = 3d;
    private final double farDistance = 5d;
    private double lowZoomThreshold = 4;
    private double highZoomThreshold = 6;
    /**
     * Compared with the manager's total remaining length, so a stop counts as reached when less
     * than 1.5 remains.
     */
    private final double arriveThreshold = 1.5;//到达导航终点阈值1.5米
    private int stepIndex = 1;
    private OnFloorViewClickListener floorViewClickListener;
    /**
     * Coordinates built from naviBeanList, one per bean, with the origin standing in for a null
     * bean; copied into routeCoordinates.
     */
    private ArrayList<Coordinate> navNodesA = new ArrayList<>();
    private ArrayList<Coordinate> navNodesB = new ArrayList<>();

    // 偏离超过3.5米/5米的次数，以及其中惯导定位的次数
    private int stepCountA = 0, stepCountB = 0, closeCountA = 0, closeCountB = 0;
    /**
     * Kept parallel to naviBeans: index i in both refers to the same stop, and the arrival branch
     * removes the same index from each.
     */
    private ArrayList<Coordinate> routeCoordinates = new ArrayList<>();//导航线路的节点
    /**
     * Set while a route request is in flight so the arrival branch in onNavigateInfo does not
     * issue a second request on the next update.
     */
    private boolean routeRequested = false;
    private Coordinate lastNaviCoordinate = null;//上次的商品点坐标
    /**
     * currentCoordinate is the last accepted position on FingerConfig's floor; navCoordinate is
     * the route-snapped position from the last navigation update and is used to aim the camera.
     */
    private Coordinate currentCoordinate, navCoordinate;
    /**
     * True once the first location marker has been added; updateLocationMarker does nothing while
     * it is false, and a map reload or a keepPreviousBeacons report clears it.
     */
    public boolean isPostion = false;
    private LocationMarkerView navMarker;//导航指示物
    private NaviBean lastNaviBean = null;//上次的商品
    private boolean locating = true;
    private LocationMarkerView originalMarker;
    private RoadInfo.Line adsorbLine, prevAdsorbLine;//路网吸附线和上一条吸附线
    private boolean mapSwitching = false;
    private boolean qrNavPending = true;
    private boolean zoomAdjust = false;//地图级别调整
    private NavStateListener navStateListener;
    private boolean navFromBottom = true;
    private boolean fromTag = false;
    private CurrentLocationGetListener locationListener;
    private Gson gson = new Gson();
    public String productData;
    private Coordinate commonNode;

    private Button mapTypeButton, duolujingButton;
    private Switch switchButton;

    private Position previousPosition = new Position();
    private Position latestPosition = new Position();
    private int positionCount = 0;


    /**
     * Stores the recommendation JSON and refreshes the nearby markers on the handler thread.
     * pendingRunnable is shared with other posts, so it only ever holds the most recently posted
     * task, which is the one onDestroy removes.
     */
    public void setProductData(String productData) {
        this.productData = productData;
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                refreshRecommendMarkers();

            }
        };
        mainHandler.post(pendingRunnable);
    }

    private boolean initialized = true;

    private ScrollView logScrollView;
    private TextView logTextView;
    private Handler mainHandler = new Handler();
    private Handler uiHandler = new Handler();
    private Handler timerHandler = new Handler();
    private Runnable pendingRunnable, markerRunnable;
    private boolean navRequesting = false;
    private MapView mapView;

    public double[] getLatitudeAndLongitude() {
        // Inverse Web Mercator, where 20037508.34 is the projection's half-width in meters. Index
        // 0 holds the longitude from x and index 1 the latitude from y. Example: x = 20037508.34
        // gives 180, and y = 0 gives 0. Returns null until the first accepted position, because
        // currentCoordinate stays null until then.
        if (getCurrentCoordinate() == null) return null;
        return new double[]{getCurrentCoordinate().x / 20037508.34 * 180, (Math.atan(Math.exp(getCurrentCoordinate().y / 20037508.34 * 180 * Math.PI / 180)) * 2 - Math.PI / 2) * (180 / Math.PI)};
    }

    /**
     * Seconds from navStartTime, set on the first route success after the multi-route button, to
     * navEndTime, set on arrival. Integer division truncates, so 95,400 ms gives 95.
     */
    public long getNavTime() {
        return (navEndTime - navStartTime) / 1000;//总共导航耗时,秒
    }

    private long navStartTime, navEndTime;
    private double navDistance;


    /**
     * Does nothing before the map is ready. It stops and clears the manager, removes every drawn
     * route line and hides the tip. Both adsorb lines are reset, so the next navigation's
     * shared-endpoint check does not compare against a segment from the old route.
     */
    private void stopNavigation() {
        if (mapView != null) {
            zoomAdjust = false;
            getNavigateManager().stop();
            getNavigateManager().clear();
            midaza.getMapView().clearAllNavigationLineFeature();
            navTipView.setVisibility(View.GONE);
            adsorbLine = null;
            prevAdsorbLine = null;
        }
    }

    //推荐图标显示或隐藏
    private void refreshRecommendMarkers() {
        // Needs both the recommendation data and a position; until the first accepted fix, nothing
        // is shown.
        if (productData == null || currentCoordinate == null) return;
        RecommendedProductBean recommendedProductBean = gson.fromJson(productData, RecommendedProductBean.class);
        ArrayList<RecommendedProductBean.DataBean.ListBean> list = recommendedProductBean.getData().getList();
        //移除不在范围内的
        for (int i = recommendMarkers.size() - 1; i >= 0; i--) {
            AdvertMarkerView advertMarkerView = recommendMarkers.get(i);
            Coordinate coordinate = advertMarkerView.getGeoCoordinate();
            double d = getDis(coordinate.x, coordinate.y, currentCoordinate.x, currentCoordinate.y);
            if (d > 5) {
                markerLayer.removeOverlays(recommendMarkers.get(i));
                recommendMarkers.remove(i);
            }
        }


        // Second pass adds a marker for each product closer than 5 that is not already shown,
        // matched by exact coordinate equality. A product at exactly 5 is neither added nor
        // removed, so a marker already shown at that distance stays.
        for (int i = 0; i < list.size(); i++) {
            RecommendedProductBean.DataBean.ListBean.CxLocationBean cx_location = list.get(i).getCxLocation();
            double d = getDis(cx_location.getX(), cx_location.getY(), currentCoordinate.x, currentCoordinate.y);
            if (d < 5) {
                boolean has = false;
                for (int j = 0; j < recommendMarkers.size(); j++) {

                    Coordinate coordinate = recommendMarkers.get(j).getGeoCoordinate();
                    if (coordinate.x == cx_location.getX() && coordinate.y == cx_location.getY()) {
                        has = true;
                    }
                }

                if (!has) {
                    AdvertMarkerView advertMarkerView = new AdvertMarkerView(context, list.get(i));
                    // New markers are placed on mapBean's current floor, whatever floor the
                    // product entry carries.
                    advertMarkerView.setLocation(new Coordinate(cx_location.getX(), cx_location.getY()), mapBean.getFloorId());
                    markerLayer.addOverlays(advertMarkerView);
                    recommendMarkers.add(advertMarkerView);
                }
            }
        }

    }

    /**
     * OkHttp3
     */
    private OkHttpClient httpClient;


    /**
     * Builds the client with a 15 s connect timeout, 20 s read and write timeouts and a 10 MiB
     * (10,485,760 byte) response cache in the external cache directory. onCreateView calls this on
     * every view creation, so the field is replaced each time.
     */
    private void initHttpClient() {
        File cacheFile = context.getExternalCacheDir();
        httpClient =
                new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .cache(new Cache(cacheFile.getAbsoluteFile(), 10 * 1024 * 1024))
                        .build();
    }

    /**
     * A null bean gets a controller at the origin (0, 0) instead of failing; add-to-cart clicks go
     * to chartListener.
     */
    private InfoWindowController createNaviMarker(NaviBean naviBean, String floorId) {
        Coordinate coordinate = naviBean != null ? new Coordinate(naviBean.getX(), naviBean.getY()) : new Coordinate(0d, 0d);
        InfoWindowController naviMarker = new InfoWindowController(context, mapView, coordinate, chartListener);
        return naviMarker;
    }


    /**
     * 绑定资源到InfoWindow
     */
    private ProductInfoWindow bindInfoWindow(ProductInfoWindow infoWindow, NaviBean naviBean, String floorId) {
        if (naviBean != null) {
            infoWindow.bind(naviBean, mapView, new Coordinate(naviBean.getX(), naviBean.getY()), floorId);
        } else {
            infoWindow.bind(new NaviBean(), mapView, new Coordinate(0d, 0d), floorId);
        }

        return infoWindow;
    }

    /**
     * Starts navigation to a synthetic stop at a fixed map coordinate, carrying the given title
     * and icon. With no fix yet it only shows the wait toast. fromTag is set here and cleared on
     * cancel or arrival.
     */
    private void navigateToDrawable(Drawable resId, String title) {

        if (currentCoordinate != null) {
            fromTag = true;
            NaviBean naviBean = new NaviBean();
            naviBean.setX(-10483142.74956827);
            naviBean.setY(4349211.690399768);
            naviBean.setName(title);
            naviBean.setDrawable(resId);
            startNaviBean(true, naviBean);
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.wait_postiong), Toast.LENGTH_SHORT).show();


        }
    }

    /**
     * midaza must be looked up first, because the floor click wrapper and bindFloorId below both
     * use it.
     */
    private void bindViews(View rootView) {

        midaza = rootView.findViewById(R.id.midaza);
        scoreView = rootView.findViewById(R.id.score);
        rssiScoreView = rootView.findViewById(R.id.rssiScore);
        disScoreView = rootView.findViewById(R.id.disScore);

        // Installed only if a listener was set before the view existed;
        // setOnFloorViewClickListener covers the later case. The wrapper reads the field at click
        // time, so replacing the listener later takes effect.
        if (this.floorViewClickListener != null) {
            midaza.setFloorViewClickListener(new com.midaza.gl.maps.listener.OnFloorViewClickListener() {
                @Override
                public void floorViewClickListener(String floorId) {
                    MapFragment.this.floorViewClickListener.floorViewClickListener(floorId);
                }

            });

        }

        // Floor ids and names are built as parallel lists, so index i in each describes the same
        // floor of MidazaPositioning.allFloordata.
        ArrayList<String> floorIds = new ArrayList<>();
        ArrayList<String> floorName = new ArrayList<>();
        for (int i = 0; i < MidazaPositioning.allFloordata.size(); i++) {
            floorIds.add(MidazaPositioning.allFloordata.get(i).getFlId());
            floorName.add(MidazaPositioning.allFloordata.get(i).getFloorAddress());
        }
        midaza.bindFloorId(floorIds, floorName);


        overlayContainer = rootView.findViewById(R.id.fl_container);
        navOverView = rootView.findViewById(R.id.nav_over_view);
        rvTitleView = rootView.findViewById(R.id.rv_title);
        productViewPager = rootView.findViewById(R.id.singleProductItemViews);
        singleProductItemView = rootView.findViewById(R.id.singleProductItemView);
        scanCodeView = rootView.findViewById(R.id.scanCode);
        mapTypeButton = rootView.findViewById(R.id.mapType_btn);
        switchButton = rootView.findViewById(R.id.switchBtn);
        locScanLayout = rootView.findViewById(R.id.loc_scan_layout);
        navTipView = rootView.findViewById(R.id.nav_tip);
        resetLocationView = rootView.findViewById(R.id.resetLocation);
        cashButton = rootView.findViewById(R.id.btn_cash);
        parkButton = rootView.findViewById(R.id.btn_park);
        wcButton = rootView.findViewById(R.id.btn_wc);
        //日志界面
        logScrollView = rootView.findViewById(R.id.map_log_layout);
        logTextView = rootView.findViewById(R.id.map_log_txt);


        // Hides the built-in scale, zoom and compass and keeps only the floor picker. Overlays are
        // drawn into overlayContainer.
        midaza.getMapUIController().enableFloorView(true);
        midaza.getMapUIController().enableScaleView(false);
        midaza.getMapUIController().enableZoomView(false);
        midaza.getMapUIController().enableCompass(false);
        midaza.getMapView().setOverlayContainer(overlayContainer);
        midaza.setOnMapReadyListener(mapReadyListener);
        midaza.setOnMidazaErrorListener(errorListener);
        midaza.getMapView().setOnSingleTapListener(singleTapListener);
        switchButton.setOnCheckedChangeListener(switchCheckListener);
        singleProductItemView.setOnSingleProductItemClicker(productItemListener);
        resetLocationView.setOnClickListener(resetClickListener);
        wcButton.setOnClickListener(wcClickListener);
        parkButton.setOnClickListener(parkClickListener);
        cashButton.setOnClickListener(cashClickListener);
        scanCodeView.setOnClickListener(scanClickListener);

        // this.rootView is the same view as the rootView parameter, because onCreateView assigns
        // the field before calling bindViews.
        duolujingButton = this.rootView.findViewById(R.id.duolujing);
        duolujingButton.setOnClickListener(new
                                                   View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           // Needs a position and the navigation marker. It
                                                           // sets navRequesting so the next successful route
                                                           // records its length and start time, then hides
                                                           // itself.
                                                           if (currentCoordinate == null || navMarker == null) {
                                                               Toast.makeText(context, context.getResources().getString(R.string.wait_postiong), Toast.LENGTH_SHORT).show();
                                                               return;
                                                           }
                                                           if (navStateListener != null)//导航中回调
                                                               navStateListener.navStart();
                                                           navRequesting = true;
                                                           duolujingButton.setVisibility(View.GONE);
                                                       }
                                                   });
        scanBeaconSizeView = this.rootView.findViewById(R.id.scan_beacon_size);
        beaconsView = this.rootView.findViewById(R.id.beacons);
        gsensorCountView = this.rootView.findViewById(R.id.gsensor_count);


        comdRecyclerView = this.rootView.findViewById(R.id.list_comd);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        comdRecyclerView.setLayoutManager(layoutManager);
        // When the user lets go of the horizontal list, it scrolls back to currentNaviIndex, so
        // the list always settles on the stop being navigated to.
        comdRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //RecyclerView.SCROLL_STATE_IDLE 表示用户没有滚动，并且处于闲置状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    comdRecyclerView.smoothScrollToPosition(currentNaviIndex);
                }
            }
        });
        group = this.rootView.findViewById(R.id.group);

    }

    /**
     * Every animation step of a location marker refreshes the overlay so the moving marker is
     * redrawn.
     */
    private LocationMarkerView.LocationAnimListener markerAnimListener = new LocationMarkerView.LocationAnimListener() {
        @Override
        public void onCoordinateChanged(Coordinate coordinate) {
            refreshMap();
        }
    };

    private void refreshMap() {
        if (mapView != null) {
            mapView.refreshOverlay();
        }
    }

    /**
     * markerLayer and mapView exist only from here on, so any marker code that runs earlier must
     * not touch them. The map is loaded from assets for mapBean's building and floor. Marker
     * building is then queued, and the host is notified.
     */
    private OnMapReadyListener mapReadyListener = new OnMapReadyListener() {
        @Override
        public void onMapReady(MapView map) {

            PLog.d(TAG, "onMapReady");
            mapView = map;
            MapViewOption mapViewOption = new MapViewOption();
            mapViewOption.enableSkew = false;
            mapView.setMapViewOption(mapViewOption);
            markerLayer = new OverlayHelper(mapView);
            midaza.loadAssetsMap(context, mapBean.getBdId(), mapBean.getFloorId());
            initMapAndMarkers();
            mapReadyCallBack.onMapReady();
            mapView.addOnFloorChangeListener(new OnFloorChangeListener() {
                @Override
                public void onFloorChangedBegin(String s) {

                }

                @Override
                public void onFloorChangedEnd(String serFloorId) {


                    // A floor change reports the current position with the new floor id, but only
                    // once per keepPreviousBeacons flag. Clearing the flag and isPostion stops
                    // notifyLocation from reporting it again and lets the location marker be
                    // recreated.
                    if (mapLoadingListener != null && getCurrentCoordinate() != null) {
                        if (BeaconPositioner.keepPreviousBeacons) {
                            mapLoadingListener.mapLoadingSucessListener(getCurrentCoordinate().x, getCurrentCoordinate().y, serFloorId);
                            BeaconPositioner.keepPreviousBeacons = false;
                            isPostion = false;
                        }
                    }
                }
            });

        }
    };


    private OnMidazaErrorListener errorListener = new OnMidazaErrorListener() {
        @Override
        public void onRequestMapDataFailure(Exception e) {
            e.printStackTrace();
            PLog.e(TAG, "onRequestMapDataFailure" + e.getMessage());
        }
    };


    /**
     * After a floor change finishes, re-adds the navigation marker to the layer and notifies the
     * host again, as on first load.
     */
    private OnFloorChangeListener floorChangeListener = new OnFloorChangeListener() {
        @Override
        public void onFloorChangedBegin(String s) {
            PLog.d(TAG, "onFloorChangedBegin" + s);
        }

        @Override
        public void onFloorChangedEnd(String floorId) {
            PLog.d(TAG, "onFloorChangedEnd" + floorId);
            markerLayer.addOverlays(getNavMarker());
            mapReadyCallBack.onMapReady();
        }
    };


    private OnMapMoveListener mapMoveListener = new OnMapMoveListener() {
        @Override
        public void onMoveBegin() {
            resetLocationView.setImageDrawable(context.getResources().getDrawable(R.drawable.location_user));
        }

        @Override
        public void onMoveEnd() {

        }
    };


    /**
     * Relabels the map-type button from the map's skew: more than 5 shows the 3D label, anything
     * else the 2D label.
     */
    private OnMapSkewChangedListener skewListener = new OnMapSkewChangedListener() {
        @Override
        public void onMapSkewChanged(float skew) {
            if (skew > 5) {
                mapTypeButton.setText(context.getResources().getText(R.string.maptype_3d));
            } else {
                mapTypeButton.setText(context.getResources().getText(R.string.maptype_2d));

            }
        }
    };

    /**
     * Forwards an add-to-cart tap from an info window to the host, always with index 1.
     */
    private InfoWindowController.ChartAddListener chartListener = new InfoWindowController.ChartAddListener() {
        @Override
        public void onAddToChart(NaviBean naviBean, double[] grid) {
            markerClickListener.addToChartBtnClick(naviBean.toJson(), 1, grid);
        }
    };

    /**
     * Any item icon tap opens the info window of the first controller in naviMarkers, whichever
     * icon was tapped; the list must not be empty at that point.
     */
    private NaviMarkerView.IconClickListener iconClickListener = new NaviMarkerView.IconClickListener() {
        @Override
        public void onIconClick(NaviBean naviBean) {
            naviMarkers.get(0).setInfoWindowVisible(true);

        }
    };


    private OnRvItemClickListener rvItemClickListener = new OnRvItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

        }

        // Needs a position and the navigation marker; it always navigates to selectedBean,
        // whatever position was tapped.
        @Override
        public void onGoNav(int position) {
            if (currentCoordinate == null || navMarker == null) {
                Toast.makeText(context, context.getResources().getString(R.string.wait_postiong), Toast.LENGTH_SHORT).show();
                return;
            }
            startNaviBean(true, selectedBean);
        }
    };


    private SIngleItemView.SingleItemClickListener singleItemListener = new SIngleItemView.SingleItemClickListener() {
        @Override
        public void onNavImageClick() {


        }

        @Override
        public void onNavCancelClick() {

        }
    };

    private SingleProductItemView.NavClickListener productItemListener = new SingleProductItemView.NavClickListener() {//取消导航
        @Override
        public void onNavStart() {
        }

        @Override
        public void onNavCancel() {
            //点击取消按钮回调
            if (navStateListener != null) {
                Log.i(TAG, "navEnd");
                navStateListener.navClickEnd();
            }
            // Views are refreshed before navigation stops, so refreshNavView still sees
            // isNavigating as true.
            fromTag = false;
            refreshNavView();
            stopNavigation();


        }
    };
    /**
     * Runs when the manager has a route. It replaces every drawn line with the full route and its
     * first leg, aims the camera, starts guidance and selects the next stop. Work is synchronized
     * on this listener object.
     */
    private OnNavigateRequestListener requestListener = new OnNavigateRequestListener() {

        @Override
        public void onRequestSucceed() {

            synchronized (this) {
                PLog.d(TAG, "onRequestSucceed");
                FeatureCollection route = getNavigateManager().getRouteByFloorId(midaza.getCurrentFloorId(), "navline1");
                // Only the first success after the multi-route button records length and start
                // time; navRequesting is cleared so replans do not reset them.
                if (navRequesting) {
                    navDistance = mapView.getDistanceByFeatureCollection(route);
                    navStartTime = System.currentTimeMillis();
                    navRequesting = false;
                }

                ArrayList<Feature> featureCollection = getNavigateManager().getFeatures();
                if (featureCollection == null || featureCollection.size() == 0) {
                    PLog.e(TAG, "onRequestSucceed: " + "错误");
                    return;
                }

                // The whole route is drawn as "line3" and only its first feature as "line1", so
                // the leg in progress stands out from the rest.
                midaza.getMapView().clearAllNavigationLineFeature();
                FeatureCollection wholeRoute = new FeatureCollection();
                FeatureCollection firstLeg = new FeatureCollection();
                firstLeg.addFeature(featureCollection.get(0));
                for (int i = 0; i < featureCollection.size(); i++) {
                    Feature feature = featureCollection.get(i);
                    wholeRoute.addFeature(feature);

                }
                midaza.getMapView().addNavigationLineFeature(wholeRoute, "line3");
                midaza.getMapView().addNavigationLineFeature(firstLeg, "line1");
                // The camera target is 15 ahead along the compass heading. Example: heading 90
                // gives sin 90° · 15 = 15 east and cos 90° · 15 = 0 north, and the map is rotated
                // by 360 − 90 = 270.
                if (navCoordinate != null) {
                    // 镜头目标沿当前朝向前移15
                    double x = Math.sin(heading * Math.PI / 180) * 15;
                    double y = Math.cos(heading * Math.PI / 180) * 15;

                    Coordinate coordinate = new Coordinate(navCoordinate.x + x, navCoordinate.y + y);
                    mapView.animateCamera(CameraUpdateFactory.newTargetZoom(coordinate, -1, 0, 360 - heading));

                }

                getNavigateManager().start(false, 3.0, 1000);//开始导航

                // The first entry of the manager's order list is the index, in naviBeans and
                // routeCoordinates, of the stop to visit next.
                currentNaviIndex = getNavigateManager().getOrderList().get(0);

                comdRecyclerView.smoothScrollToPosition(currentNaviIndex);
                selectedBean = naviBeans.get(currentNaviIndex);

                lastNaviBean = selectedBean;
                setSelectedBean(lastNaviBean);
                comdAdapter.setData(naviBeans);
                routeRequested = false;
            }

        }

        @Override
        public void onRequestFailed(NavigateException e) {
            // Clearing routeRequested lets the next update at a stop retry the request.
            PLog.e(TAG, e.getMsg() + ":" + e.getCode());

            PLog.e(TAG, "onRequestFailed: " + "错误");
            routeRequested = false;
        }

        @Override
        public void onRequestPassSucceed() {

        }

    };
    private int currentNaviIndex = 0;
    int routeLineIndex = 0;
    private OnNavigateUpdateListener updateListener = new OnNavigateUpdateListener() {

        @Override
        public void onMockNaviEnd() {
            PLog.d(TAG, "onMockNaviEnd");
        }

        @Override
        public void onMockPosition(NodeInfo nodeInfo) {
            PLog.d(TAG, "onMockPosition");

        }

        // Ignores updates before map ready, null updates, and updates after guidance stopped.
        // Single-stop routes also advance the animated progress line.
        @Override
        public void onNavigateUpdate(NaviInfo naviInfo) {
            PLog.d(TAG, "onNavigateUpdate");
            if (mapView == null) return;
            if (naviInfo == null) return;
            if (!getNavigateManager().isNavigating()) return;
            if (naviBeans.size() == 1) {
                refreshRouteLine();
            }
            onNavigateInfo(naviInfo);


        }

        @Override
        public void onPauseNavi() {
            PLog.d(TAG, "onPauseNavi");
        }

        @Override
        public void onResumeNavi() {
            PLog.d(TAG, "onResumeNavi");
        }

    };
    /**
     * Records the switch state, removes every info window, then tells the host.
     */
    private CompoundButton.OnCheckedChangeListener switchCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switchChecked = isChecked;
            refreshNaviMarkers();
            switchListener.onCheckedChanged(isChecked);
        }
    };

    /**
     * Reads the route under id routeLineIndex for the current floor and redraws it as "line2".
     * Example: index 3 reads "3", becomes 4, removes line "3" and draws "line2". Once the index
     * passes 10 it restarts at 0. With no route, only the line with id index − 1 is removed.
     */
    private void refreshRouteLine() {

        FeatureCollection route = getNavigateManager().getRouteByFloorId(midaza.getCurrentFloorId(), routeLineIndex + "");
        if (route != null) {
            routeLineIndex++;
            midaza.getMapView().removeNavigationLineById((routeLineIndex - 1) + "");
            midaza.getMapView().addNavigationLineFeature(route, "line2");

            if (routeLineIndex > 10) {
                routeLineIndex = 0;
            }
        } else {
            midaza.getMapView().removeNavigationLineById((routeLineIndex - 1) + "");

        }
    }

    private void onNavigateInfo(NaviInfo naviInfo) {
        // Route-snapped position from the manager; onRequestSucceed aims the camera from it.
        navCoordinate = new Coordinate(naviInfo.getOnLineX(), naviInfo.getOnLineY());
        // zoomAdjust, set by restartNavigation, is cleared once the zoom is inside ±10% of
        // naviZoomLevel. With the default 3 that band is 2.7 to 3.3.
        if (zoomAdjust) {
            if (mapView.getZoomLevel() < naviZoomLevel * 1.1 && mapView.getZoomLevel() > naviZoomLevel * 0.9) {
                zoomAdjust = false;
            }
        } else {
            mapView.getZoomLevel();
        }
        double totalRemainLength = naviInfo.getTotalRemainLength();
        double distance = naviInfo.getDistance();
        PLog.d(TAG, "onNavigateUpdate: totalRemainLength " + totalRemainLength + " distance " + distance);
        // Arrival at the current stop: while no request is pending, it drops that stop and either
        // plans to the rest or finishes. This branch always returns, so no deviation counting
        // happens while the user is this close to a stop.
        if (totalRemainLength < arriveThreshold) {
            // 到达当前商品后，移除该点并规划到剩余商品的路线
            if (!routeRequested && naviBeans.size() != 0 && routeCoordinates.size() != 0) {
                // After a failed replan the reached target is already removed, so only the
                // request for the remaining targets is made again.
                if (naviBeans.contains(lastNaviBean)) {
                    // intValue makes this remove by index rather than by the Integer object,
                    // keeping naviBeans and routeCoordinates aligned on the same stop.
                    naviBeans.remove(getNavigateManager().getOrderList().get(0).intValue());
                    int index = getNavigateManager().getOrderList().get(0);
                    routeCoordinates.remove(index);
                }
                // Any stop left means a new route from the current position; otherwise navigation
                // ends and the arrival views are shown.
                if (routeCoordinates.size() > 0) {
                    requestRoute(currentCoordinate, mapBean.getFloorId(), routeCoordinates, "06EG02F05");
                    return;
                }
                stopNavigation();
                onNavArrived();
                fromTag = false;
            }
            return;
        }
        // Two deviation rules run together. More than 3.5 off the route for 5 updates in a row,
        // with at least 2 of them inertial fixes, counts as off route. So does more than 5 off for
        // 3 updates in a row with at least 2 inertial. Example: 6, 6, 6 with two "Inertial" fixes
        // triggers the second rule on the third update.
        boolean offRoute;
        if (distance > nearDistance) {
            // Only the exact type "Inertial" counts; other types such as the default
            // "InertialFinger" do not.
            if (positionType.equals("Inertial")) {
                closeCountA++;
            }
            stepCountA++;
            offRoute = stepCountA >= 5 && closeCountA >= 2;
        } else {
            // Any update within 3.5 resets the near counters, so only consecutive far updates
            // count; the far counters reset the same way at 5.
            stepCountA = 0;
            closeCountA = 0;
            offRoute = false;
        }
        if (distance > farDistance) {
            if (positionType.equals("Inertial")) {
                closeCountB++;
            }
            stepCountB++;
            if (stepCountB >= 3 && closeCountB >= 2) {
                offRoute = true;
            }
        } else {
            stepCountB = 0;
            closeCountB = 0;
        }
        scanBeaconSizeView.setText("大于3.5米:" + stepCountA + "," + closeCountA + "\n大于5米：" + stepCountB + "," + closeCountB);
        // Off route: the marker jumps to the raw position, guidance stops, and a new route is
        // planned from there. That only happens once a stop has been selected. All counters and
        // adsorb lines reset so the next route starts clean.
        if (offRoute) {
            // 偏离路线，从原始定位点重新规划
            animateMarkerTo(new Coordinate(naviInfo.getOriginalX(), naviInfo.getOriginalY()), positionType);
            getNavigateManager().stop();
            currentCoordinate = new Coordinate(naviInfo.getOriginalX(), naviInfo.getOriginalY());
            if (lastNaviCoordinate != null) {
                requestRoute(currentCoordinate, mapBean.getFloorId(), routeCoordinates, mapBean.getFloorId());
            }
            stepCountA = 0;
            stepCountB = 0;
            closeCountA = 0;
            closeCountB = 0;
            adsorbLine = null;
            prevAdsorbLine = null;
            scanBeaconSizeView.setText("大于3.5米:" + stepCountA + "," + closeCountA + "\n大于5米：" + stepCountB + "," + closeCountB);
            return;
        }
        if (isInertialEnabled()) {
            Coordinate coordinate = new Coordinate(naviInfo.getOnLineX(), naviInfo.getOnLineY());
            // The raw, unsnapped position goes on a separate blue marker, created once and moved
            // on each update.
            if (originalMarker == null) {
                originalMarker = new LocationMarkerView(context);
                originalMarker.setMarkerImag(context.getResources().getDrawable(R.mipmap.blue));
            } else {
                markerLayer.removeOverlays(originalMarker);
            }
            originalMarker.setLocation(FingerConfig.floorId, new Coordinate(naviInfo.getOriginalX(), naviInfo.getOriginalY()));
            PartInfo adsorbPart = naviInfo.getAdsorbPart();
            // The route segment the position was snapped to is compared with the previous one to
            // see whether they share an endpoint; the result is shown in beaconsView.
            adsorbLine = new RoadInfo.Line(new Coordinate(adsorbPart.getStartNode().getX(), adsorbPart.getStartNode().getY()),
                    new Coordinate(adsorbPart.getEndNode().getX(), adsorbPart.getEndNode().getY()));
            if (prevAdsorbLine != null) {
                boolean intersect = linesIntersect(adsorbLine, prevAdsorbLine);
                beaconsView.setText("isInterset:" + intersect);
            }
            animateMarkerTo(coordinate, positionType);
            prevAdsorbLine = adsorbLine;
        } else {
            animateMarkerTo(new Coordinate(naviInfo.getOriginalX(), naviInfo.getOriginalY()), positionType);
        }
    }

    /**
     * Always sets routeRequested first, and it stays set until the route callback, success or
     * failure.
     */
    private void requestRoute(Coordinate start, String floorId, List<Coordinate> targets, String code) {
        routeRequested = true;
        getNavigateManager().requestRoute(start, floorId, targets, code);
    }


    /**
     * Takes building and floor from FingerConfig and reads that floor's map JSON. It then drops
     * both free markers so they are recreated on the new floor. On first creation both markers are
     * null, so markerLayer, which only exists after map ready, is not touched.
     */
    private void initMapData() {


        mapBean = new MapBean(FingerConfig.buildingId, FingerConfig.floorId);

        // Reads assets/localMap/<floorId>_MP.json. inTheMap tests positions against this
        // text.
        mapJson = TextResourceReader.readTextFileFromAssets(context, "localMap/" + FingerConfig.floorId + "_MP.json");
        PLog.d(TAG, " initData " + mapBean.toString());

        if (addMarker != null) {
            markerLayer.removeOverlays(addMarker);
            addMarker = null;
        }

        if (mLocationMarker != null) {
            markerLayer.removeOverlays(mLocationMarker);
            mLocationMarker = null;

        }
        isPostion = false;
    }


    private void initEmpty() {

    }

    private boolean naviActive = false;
    InfoWindowController naviMarker;
    NaviMarkerView startMarker;

    /**
     * Does nothing without a selected bean. Otherwise it rebuilds the controller for the selected
     * stop, a start marker, and one item marker per entry of naviBeanList, where a null entry is
     * placed at the origin.
     */
    private void buildMarkers() {
        if (selectedBean == null) {
            return;
        }
        naviActive = true;
        naviMarkers.clear();
        itemMarkers.clear();
        final String floorId = mapBean.getFloorId();
        naviMarker = createNaviMarker(selectedBean, floorId);
        startMarker = new NaviMarkerView(context, selectedBean);
        if (selectedBean != null) {
            Coordinate coordinate = new Coordinate(selectedBean.getX(), selectedBean.getY());
            startMarker.bind(coordinate, floorId);
        } else {
            Coordinate coordinate = new Coordinate(0d, 0d);
            startMarker.bind(coordinate, floorId);
        }
        startMarker.setOnIconMarkerClickListener(iconClickListener);

        for (int i = 0; i < naviBeanList.size(); i++) {
            NaviBean naviBean = naviBeanList.get(i);
            NaviMarkerView itemMarker = new NaviMarkerView(context, naviBean);
            if (naviBean != null) {
                Coordinate coordinate = new Coordinate(naviBean.getX(), naviBean.getY());
                itemMarker.bind(coordinate, floorId);
            } else {
                Coordinate coordinate = new Coordinate(0d, 0d);
                itemMarker.bind(coordinate, floorId);
            }

            itemMarker.setOnIconMarkerClickListener(iconClickListener);
            itemMarkers.add(itemMarker);
        }

        // After 100 ms the Timer thread posts to mainHandler, so the markers attached to
        // naviMarker are created on the handler's thread, not the Timer thread. naviMarker is
        // added to naviMarkers once per entry.
        new Timer().schedule(new TimerTask() {
                                           @Override
                                           public void run() {

                                               final Runnable markerRunnable = new Runnable() {
                                                   @Override
                                                   public void run() {

                                                       for (int i = 0; i < naviBeanList.size(); i++) {
                                                           NaviBean naviBean = naviBeanList.get(i);
                                                           NaviMarkerView itemMarker = new NaviMarkerView(context, naviBean);
                                                           if (naviBean != null) {
                                                               Coordinate coordinate = new Coordinate(naviBean.getX(), naviBean.getY());
                                                               itemMarker.bind(coordinate, floorId);
                                                           } else {
                                                               Coordinate coordinate = new Coordinate(0d, 0d);
                                                               itemMarker.bind(coordinate, floorId);
                                                           }
                                                           itemMarker.setOnIconMarkerClickListener(iconClickListener);


                                                           naviMarker.addNaviMarker(itemMarker);
                                                           naviMarkers.add(naviMarker);
                                                       }
                                                   }
                                               };
                                               mainHandler.post(markerRunnable);

                                           }
                                       },
                100);


        // Instant and recommended items each get their own controller, with a window tagged
        // "INSTANT" or "RECOMMEND", so the recommend switch can remove their windows.
        for (NaviBean naviBean : instantBeans) {
            InfoWindowController naviMarker = createNaviMarker(naviBean, floorId);
            ProductInfoWindow infoWindow = bindInfoWindow(new ProductInfoWindow(context, "INSTANT"), naviBean, floorId);


            naviMarker.setInfoWindow(infoWindow);
            naviMarkers.add(naviMarker);

        }



        for (NaviBean naviBean : recommendBeans) {
            InfoWindowController naviMarker = createNaviMarker(naviBean, floorId);
            ProductInfoWindow infoWindow = bindInfoWindow(new ProductInfoWindow(context, "RECOMMEND"), naviBean, floorId);

            naviMarker.setInfoWindow(infoWindow);
            naviMarkers.add(naviMarker);

        }

        // Restores lastNaviCoordinate from the last navigated bean; a null bean leaves it
        // unchanged.
        setSelectedBean(lastNaviBean);
    }

    private void registerNavListeners() {
        getNavigateManager().setNavigateRequestListener(requestListener);
        getNavigateManager().addNavigateUpdateListener(updateListener);

    }

    /**
     * 获取导航
     */
    private INavigateManager getNavigateManager() {
        // Created lazily once midaza and mapBean exist. Before that it returns null, and callers
        // dereference the result directly.
        if (navigateManager == null && midaza != null && mapBean != null) {
            navigateManager = NavigateFactory.createLocalNavigateManager(context, mapBean.getBdId());
        }
        return navigateManager;
    }

    /**
     * Dereferences the manager directly, so it can only be called after mapBean and midaza exist.
     */
    private boolean isNavigating() {
        return getNavigateManager().isNavigating();
    }


    /**
     * Needs a position and the navigation marker. It hides every item marker but the current one,
     * asks the next updates to settle the zoom, and requests a route from the current position
     * through all remaining stops.
     */
    private void restartNavigation() {
        if (currentCoordinate == null || navMarker == null) {
            return;
        }
        dimOtherMarkers();

        zoomAdjust = true;
        requestRoute(currentCoordinate, mapBean.getFloorId(), routeCoordinates, "06EG02F05");

    }

    /**
     * Hides each item marker whose item id differs from lastNaviBean's; when lastNaviBean is null
     * nothing is hidden.
     */
    void dimOtherMarkers() {
        if (itemMarkers != null && itemMarkers.size() > 0) {
            for (NaviMarkerView arrowMarker : itemMarkers) {
                if (lastNaviBean != null && !lastNaviBean.getItemId().equals(arrowMarker.getItemid())) {
                    arrowMarker.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Single navigation marker, created on first use; its animation steps refresh the overlay
     * through markerAnimListener.
     */
    private LocationMarkerView getNavMarker() {
        if (navMarker == null) {
            navMarker = new LocationMarkerView(context);
            navMarker.setOnLocationMarkAnimListener(markerAnimListener);
        }
        return navMarker;
    }

    /**
     * Records navEndTime for getNavTime, swaps the item card for the finished view and tells the
     * host.
     */
    private void onNavArrived() {
        navEndTime = System.currentTimeMillis();
        navOverView.setVisibility(View.VISIBLE);
        singleProductItemView.setVisibility(View.GONE);
        if (navStateListener != null) {
            Log.i(TAG, "navReach");
            navStateListener.navReach();
        }
    }

    private boolean isInertialEnabled() {
        return true;
    }


    /**
     * Removes the info window of every controller in naviMarkers.
     */
    private void refreshNaviMarkers() {
        if (naviMarkers.size() > 0) {
            for (InfoWindowController naviMarker : naviMarkers) {
                naviMarker.removeInfoWindow();
            }
        }
    }

    /**
     * Restarts the scan, then queues marker building on mainHandler so it runs after onMapReady
     * has returned and mapView is fully set up.
     */
    private void initMapAndMarkers() {

        stopPositioning();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                checkMapHeight();
                buildMarkers();
            }
        };
        mainHandler.post(pendingRunnable);

    }


    /**
     * Restarts the positioning manager's scan; nothing happens before initPositioning has set the
     * manager.
     */
    private void stopPositioning() {

        if (positionManager != null) {
            positionManager.restartScan();
        }
    }

    /**
     * Restarts the scan and, with a known position, flies the camera there at zoom 8 over 1000 ms.
     * Setting naviZoomLevel to 8 also moves the band onNavigateInfo accepts to 7.2–8.8. Both the
     * delayed message and the animation end restore the normal locate icon.
     */
    private void resetToCurrentLocation() {

        if (positionManager != null) {

            mapSwitching = true;
            positionManager.restartScan();
        }
        if (currentCoordinate != null) {
            naviZoomLevel = 8f;
            mapView.animateCamera(CameraUpdateFactory.newTargetZoom(currentCoordinate, naviZoomLevel, 0, 0), 1000, new CameraAnimCallback() {
                @Override
                public void onAnimStart() {
                    resetHandler.sendEmptyMessageDelayed(1, 1000);
                }

                @Override
                public void onAnimEnd() {

                    resetLocationView.setImageDrawable(context.getResources().getDrawable(R.drawable.location_user));
                }
            });
        }
    }

    /**
     * Any message restores the normal locate icon; returning false leaves the message unhandled
     * for other processing.
     */
    private Handler resetHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            resetLocationView.setImageDrawable(context.getResources().getDrawable(R.drawable.location_user));
            return false;
        }
    });

    /**
     * Unlike stopNavigation, it does not stop the manager, only clears it, and it removes every
     * overlay from the map, markers included.
     */
    private void clearNavigation() {
        if (mapView != null) {
            zoomAdjust = false;
            getNavigateManager().clear();
            mapView.clearAllNavigationLineFeature();
            mapView.removeAllOverlay();

            adsorbLine = null;
            prevAdsorbLine = null;
        }
    }


    void checkMapHeight() {

    }

    /**
     * Stops navigation and drops the acted-on item's marker from the list and the layer. If it was
     * the selected item, the selection is cleared. Items with a valid UPC go to the barcode
     * callback and others to the marker-click callback, both with the caller's index and position.
     */
    void onItemAction(NaviBean item, int index, double[] addPosition) {
        stopNavigation();

        if (itemMarkers != null && itemMarkers.size() > 0) {
            for (int i = 0; i < itemMarkers.size(); i++) {

                if (item.getItemId().equals(itemMarkers.get(i).getItemid())) {
                    NaviMarkerView toBeRemove = itemMarkers.get(i);
                    itemMarkers.remove(toBeRemove);
                    markerLayer.removeOverlays(toBeRemove);
                }
            }
        }

        if (selectedBean != null && item.getItemId().equals(selectedBean.getItemId())) {
            selectedBean = null;
        }
        if (OverlayHelper.isValidCode(item.getUpc())) {
            barCodeListener.onBarCodeResult(item.toJson(), index, addPosition);
        } else {
            markerClickListener.addToChartBtnClick(item.toJson(), index, addPosition);
        }

    }


    /**
     * A null target with zoom 8 and pitch 60 or 0 switches between tilted and flat views.
     */
    void setTiltMode(boolean enable) {
        if (mapView != null) {
            mapView.animateCamera(CameraUpdateFactory.newTargetZoom(null, 8f, enable ? 60f : 0f, 0f));
        }
    }

    /**
     * Single-stop routes show the item card and longer ones the recommendation list. Then any
     * running route is stopped before a new one is requested. naviBeans must already be set by the
     * five-argument startNavigation.
     */
    void startNaviBean(boolean init, NaviBean naviBean) {
        if (naviBeans.size() == 1) {
            showNaviItem(naviBean);
        } else {
            toggleRecommendList();
        }
        stopNavigation();
        restartNavigation();
    }


    void showNaviItem(NaviBean naviBean) {//对单个商品信息的展示
        singleProductItemView.setNaviBeans(naviBean);
        singleProductItemView.setVisibility(View.VISIBLE);
        singleProductItemView.setNavView(true);
        navOverView.setVisibility(View.GONE);


    }

    /**
     * setChecked notifies switchCheckListener only when the state actually changes.
     */
    public void openRecommend(boolean open) {
        switchButton.setChecked(open);
    }

    public void addFloorView() {
        // Floors that arrive before the map view exists are bound by bindViews when it is created.
        if (midaza == null) return;
        ArrayList<String> floorIds = new ArrayList<>();
        ArrayList<String> floorName = new ArrayList<>();
        for (int i = 0; i < MidazaPositioning.allFloordata.size(); i++) {
            floorIds.add(MidazaPositioning.allFloordata.get(i).getFlId());
            floorName.add(MidazaPositioning.allFloordata.get(i).getFloorAddress());
        }
        midaza.bindFloorId(floorIds, floorName);
    }

    /**
     * The first call creates and adds the marker and sets isPostion; later calls animate it to the
     * new point. It needs markerLayer, so it only works after map ready.
     */
    public void addLocationMarker(double x, double y, String locFloorId) {
        if (context == null) return;
        final Coordinate coordinate = new Coordinate(x, y);
        if (mLocationMarker == null) {
            mLocationMarker = new LocationMarkerView(context);
            mLocationMarker.setOnLocationMarkAnimListener(markerAnimListener);
            mLocationMarker.setLocation(locFloorId, coordinate);
            markerLayer.addOverlays(mLocationMarker);

            isPostion = true;
        } else {

            animateLocationMarkerTo(coordinate, positionType);
        }
    }


    /**
     * Only moves anything once addLocationMarker has set isPostion, and it animates the navigation
     * marker, not mLocationMarker.
     */
    public void updateLocationMarker(double x, double y, String locFloorId) {

        final Coordinate coordinate = new Coordinate(x, y);
        if (isPostion) {

            animateMarkerTo(coordinate, positionType);
        }
    }

    /**
     * The marker is created once and moved on later calls. Its bean is updated too, so later reads
     * of its NaviBean return the new point and floor.
     */
    public void addMarker(AddMarkerInfo info) {
        double pointX = info.getX();
        double pointY = info.getY();
        if (addMarker == null) {
            NaviBean naviBean = new NaviBean();
            naviBean.setX(pointX);
            naviBean.setY(pointY);
            naviBean.setFloorId(info.getFloor());
            addMarker = new BitmapNaviMarkerView(context, naviBean);
            mapView.addOverlay(addMarker);
            addMarker.setOnIconMarkerClickListener(defaultIconListener);
        }
        addMarker.getNaviBean().setX(pointX);
        addMarker.getNaviBean().setY(pointY);
        addMarker.getNaviBean().setFloorId(info.getFloor());
        addMarker.bind(new Coordinate(pointX, pointY), info.getFloor(), info.getBitmap());
        refreshMap();


    }

    /**
     * Ignores null, so a cleared selection keeps the previous lastNaviBean and coordinate.
     */
    void setSelectedBean(NaviBean selectedBean) {//保存当前选中的商品数据和坐标


        if (selectedBean == null) return;
        lastNaviCoordinate = new Coordinate(selectedBean.getX(), selectedBean.getY());
        lastNaviBean = selectedBean;
    }


    void showAllMarkers() {

        if (itemMarkers != null && itemMarkers.size() > 0) {//标记所有的点
            for (NaviMarkerView arrowMarker : itemMarkers) {
                arrowMarker.setVisibility(View.VISIBLE);
            }
        }
    }

    void noopRefresh() {
    }

    private NaviMarkerView.IconClickListener defaultIconListener = new NaviMarkerView.IconClickListener() {
        @Override
        public void onIconClick(NaviBean bean) {

        }
    };

    /**
     * World coordinate under the horizontal centre, two thirds of the way down the view. Example:
     * a 1080 × 1920 view maps the screen point (540, 1280).
     */
    public Coordinate calCoordinate() {
        int height = midaza.getHeight();
        int width = midaza.getWidth();

        return mapView.screenCoordinate2WorldCoordinate(width / 2f, height * 2f / 3);
    }

    /**
     * Takes building and floor from FingerConfig through initMapData, then clears renderers and
     * animations and loads that floor's asset map.
     */
    public void chanFloor(String flId) {
        initMapData();

        mapView.removeAllGeometryRenderer();
        mapView.clearAnimation();
        midaza.clearAnimation();
        midaza.loadAssetsMap(context, mapBean.getBdId(), mapBean.getFloorId());


    }

    /**
     * Expects data[0].route.features. Only features whose properties.floor equals
     * FingerConfig.floorId are kept, and each adds its first two coordinate pairs to one polyline
     * drawn as "line1". Malformed JSON is printed and nothing is drawn.
     */
    public void drawLineByJson(String json) {

        FeatureCollection featureCollection = new FeatureCollection();
        ArrayList<Coordinate> coordinates = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(json);
            JSONArray data = object.getJSONArray("data");
            JSONObject route = (JSONObject) data.get(0);
            JSONObject route1 = route.getJSONObject("route");
            JSONArray features = route1.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject features1 = (JSONObject) features.get(i);
                JSONObject properties = features1.getJSONObject("properties");
                String floor = properties.getString("floor");
                if (floor.equals(FingerConfig.floorId)) {
                    JSONObject geometry = features1.getJSONObject("geometry");
                    JSONArray coordinates1 = geometry.getJSONArray("coordinates");
                    JSONArray jsonArray1 = (JSONArray) coordinates1.get(0);
                    JSONArray jsonArray2 = (JSONArray) coordinates1.get(1);
                    Coordinate coordinate = new Coordinate((double) jsonArray1.get(0), (double) jsonArray1.get(1));
                    Coordinate coordinate2 = new Coordinate((double) jsonArray2.get(0), (double) jsonArray2.get(1));
                    coordinates.add(coordinate);
                    coordinates.add(coordinate2);
                }
            }

            Feature feature = mapView.getFeature(coordinates);

            featureCollection.addFeature(feature);


            midaza.getMapView().addNavigationLineFeature(featureCollection, "line1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The recommendation list is visible only when recommendation data has been set.
     */
    void toggleRecommendList() {//显示最近的商品显示框
        int visibility = View.GONE;
        if (productData != null) {
            visibility = View.VISIBLE;
        }
        comdRecyclerView.setVisibility(visibility);
    }

    /**
     * With no selection both cards hide. While navigating, the item card shows the last bean in
     * its non-navigating state; otherwise it hides. The finished view is always hidden.
     */
    void refreshNavView() {
        if (selectedBean == null) {
            hideNavViews();
        } else {
            if (isNavigating()) {
                singleProductItemView.setNaviBeans(lastNaviBean);
                singleProductItemView.setNavView(false);
                singleProductItemView.setVisibility(View.VISIBLE);
            } else {
                hideNavItem();
            }
        }

        navOverView.setVisibility(View.GONE);
    }

    void hideNavItem() {
        singleProductItemView.setVisibility(View.GONE);
    }


    public Coordinate getCurrentCoordinate() {
        return this.currentCoordinate;
    }

    /**
     * Plain Euclidean distance in map units; (0, 0) to (3, 4) gives 5.
     */
    public double getDis(double x1, double y1, double x2, double y2) {

        return Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));
    }

    public ListView getFloorView() {
        return this.midaza.getFloorView();
    }

    public FrameLayout getGroup() {
        return this.group;
    }

    //按要素id查找名称和坐标
    public MarkerBean getPositionInfo(List<Feature> features) throws JSONException {
        mapJson = TextResourceReader.readTextFileFromAssets(context, "localMap/" + FingerConfig.floorId + "_MP.json");
        String id = features.get(0).getId();
        MarkerBean markerBean = new MarkerBean();
        JSONObject jsonObject = new JSONObject(mapJson);
        JSONObject area = jsonObject.getJSONObject("area");
        JSONObject facility = jsonObject.getJSONObject("facility");
        JSONArray areaFeatures = area.getJSONArray("features");
        JSONArray facilityFeatures = facility.getJSONArray("features");
        for (int i = 0; i < areaFeatures.length(); i++) {
            String featureid = areaFeatures.getJSONObject(i).getString("featureid");
            String display = areaFeatures.getJSONObject(i).getJSONObject("properties").getString("display");
            JSONArray center = areaFeatures.getJSONObject(i).getJSONObject("properties").getJSONArray("center");
            if (featureid != null && featureid.equals(id)) {
                markerBean.setFeatureid(featureid);
                markerBean.setFloorId(FingerConfig.floorId);
                markerBean.setName(display);
                markerBean.setX(center.getDouble(0));
                markerBean.setY(center.getDouble(1));
            }
        }
        for (int i = 0; i < facilityFeatures.length(); i++) {
            String featureid = facilityFeatures.getJSONObject(i).getString("featureid");
            String display = facilityFeatures.getJSONObject(i).getJSONObject("properties").getString("display");
            JSONArray coordinates = facilityFeatures.getJSONObject(i).getJSONObject("geometry").getJSONArray("coordinates");
            if (featureid != null && featureid.equals(id)) {
                markerBean.setFeatureid(featureid);
                markerBean.setFloorId(FingerConfig.floorId);
                markerBean.setName(display);
                markerBean.setX(coordinates.getDouble(0));
                markerBean.setY(coordinates.getDouble(1));
            }
        }


        return markerBean;
    }

    public String getResult() {
        return this.result;
    }

    public MapView getmMapView() {
        return this.mapView;
    }

    public Midaza getmMidaza() {
        return this.midaza;
    }

    void hideNavViews() {
        navOverView.setVisibility(View.GONE);
        singleProductItemView.setVisibility(View.GONE);
    }


    /**
     * Removes only the most recently posted marker animation, since markerRunnable holds just the
     * last one.
     */
    void cancelPendingAnim() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(markerRunnable);
        }
    }

    /**
     * 判断定位坐标是否在地图区域内
     */
    public boolean inTheMap(double x, double y) {
        return mapView.inTheMap(new Coordinate(x, y), mapJson);
    }

    public void notifyFloorView() {
        midaza.notifyFloorView();
    }


    /**
     * Every view, toast and resource lookup here goes through this context, so it must be set
     * before onCreateView runs.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private View rootView;

    /**
     * The view is inflated once and reused; later calls only detach it from its old parent. The
     * HTTP client is rebuilt on every call.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        initHttpClient();
        if (rootView != null) {
            //缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // First creation only, and the order matters. initMapData sets mapBean and bindViews
            // sets midaza. getNavigateManager needs both, so registerNavListeners must come after
            // them.
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            initMapData();
            bindViews(rootView);
            initEmpty();
            registerNavListeners();
            this.initPositioning();
        }

        return rootView;


    }

    /**
     * Removes pending marker and runnable work, releases the map view, and stops positioning.
     */
    @Override
    public void onDestroy() {
        cancelPendingAnim();
        if (midaza != null) {
            midaza.onDestroy();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacks(pendingRunnable);
        }
        if (positionManager != null) positionManager.stop(context);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (midaza != null) {
            midaza.onLowMemory();
        }
    }

    /**
     * The heading sensor only runs while the fragment is resumed.
     */
    @Override
    public void onPause() {
        if (midaza != null) {
            midaza.onPause();
        }
        if (sensorHelper != null) sensorHelper.stop();
        super.onPause();
    }

    /**
     * Each resume restarts the heading sensor and resets the shared beacon and tracker counters
     * and the static values.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (midaza != null) {
            midaza.onResume();
        }
        if (sensorHelper != null) sensorHelper.start();
        RESOUNT_COUNT = 5;
        BeaconPositioner.getInstance().notifyEnabled = true;
        BeaconPositioner.getInstance().callbackCount = 0;
        PositionTracker.getInstance().updateCount = 0;
        time = 0;
    }

    /**
     * Beacon notifications are on only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        BeaconPositioner.getInstance().notifyEnabled = true;
    }

    @Override
    public void onStop() {
        BeaconPositioner.getInstance().notifyEnabled = false;
        super.onStop();
    }


    /**
     * Sends roadRequest, whose destination is set by the five-argument startNavigation, as JSON in
     * an asynchronous POST. Failures are ignored. The response arrives on an OkHttp worker thread,
     * so drawing is posted to mainHandler, while parsing and the listener call stay on that
     * worker.
     */
    public void postOKHttp3() {
        String roadRequestBeanJson = gson.toJson(roadRequest);

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, roadRequestBeanJson);
        Request request = new Request.Builder().url("https://route-service.example:13454/naviDijkstra2").post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    // The body can be read only once, so the same string is drawn on the main
                    // thread and parsed for the route listener.
                    result = response.body().string();
                    final String routeJson = result;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            drawLineByJson(routeJson);
                        }
                    });
                    parseRouteJson(result);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Groups route features by their floor property, then turns each floor's features into a list
     * of point pairs. HashMap iteration means floors come out in no fixed order. JSON errors are
     * printed and the listener is not called.
     */
    private void parseRouteJson(String routeJson) {

        LineResultBean resultBean = new LineResultBean();
        //用来存储每层的数据 key为楼层，value为每层的数据集合
        HashMap<String, ArrayList<JSONObject>> dataMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(routeJson);
            JSONArray data = jsonObject.getJSONArray("data");
            JSONObject dataObj = (JSONObject) data.get(0);
            JSONObject route = dataObj.getJSONObject("route");
            JSONArray features = route.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject jsonObject1 = (JSONObject) features.get(i);
                String floor = jsonObject1.getJSONObject("properties").getString("floor");
                if (dataMap.get(floor) != null) {
                    ArrayList<JSONObject> listObj = dataMap.get(floor);
                    listObj.add(jsonObject1);
                } else {
                    ArrayList<JSONObject> listObj = new ArrayList<>();
                    listObj.add(jsonObject1);
                    dataMap.put(floor, listObj);

                }

            }

            Iterator<String> iterator = dataMap.keySet().iterator();
            ArrayList<LineResultBean.LinesBean> linesBeans = new ArrayList<>();
            while (iterator.hasNext()) {
                String floor = iterator.next();
                ArrayList<JSONObject> jsonObjects = dataMap.get(floor);

                LineResultBean.LinesBean linesBean = new LineResultBean.LinesBean();
                // Keeps the last three characters of the floor string, so "ABC123" becomes "123";
                // the floor string needs at least three characters.
                linesBean.setFloor(floor.substring(floor.length() - 3, floor.length()));
                ArrayList<LineResultBean.LinesBean.PointsBean> pointsBeans = new ArrayList<>();
                for (int j = 0; j < jsonObjects.size(); j++) {
                    JSONObject jsonObject1 = jsonObjects.get(j);
                    String featuresjson = gson.toJson(jsonObject1);
                    Object category = null, pathType = null;
                    // category and pathType are read only when both key names appear in the
                    // serialized feature; otherwise both stay null and the points get empty
                    // labels.
                    if (featuresjson.contains("\"pathType\"") && featuresjson.contains("\"category\"")) {
                        category = jsonObject1.getJSONObject("properties").get("category");
                        pathType = jsonObject1.getJSONObject("properties").get("pathType");
                    }

                    LineResultBean.LinesBean.PointsBean pointsBean1 = new LineResultBean.LinesBean.PointsBean();
                    // Each feature gives two points, its first and second coordinate pairs, read
                    // as longitude then latitude.
                    double longitude1 = (double) jsonObject1.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).get(0);
                    double latitude1 = (double) jsonObject1.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(0).get(1);

                    pointsBean1.setLongitude(longitude1);
                    pointsBean1.setLatitude(latitude1);


                    LineResultBean.LinesBean.PointsBean pointsBean2 = new LineResultBean.LinesBean.PointsBean();
                    double longitude2 = (double) jsonObject1.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).get(0);
                    double latitude2 = (double) jsonObject1.getJSONObject("geometry").getJSONArray("coordinates").getJSONArray(1).get(1);
                    pointsBean2.setLongitude(longitude2);
                    pointsBean2.setLatitude(latitude2);

                    // indoor and outEscalator label the first point and blank the second; outdoor
                    // and inEscalator do the opposite. An unknown pathType sets neither point.
                    if (pathType != null) {
                        switch (String.valueOf(pathType)) {
                            case "indoor":
                                pointsBean1.setCategory("indoor");
                                pointsBean2.setPathType("");
                                pointsBean2.setCategory("");
                                setPathType(pointsBean1, category);
                                break;
                            case "outdoor":
                                pointsBean1.setCategory("");
                                pointsBean1.setPathType("");
                                pointsBean2.setCategory("outdoor");
                                setPathType(pointsBean2, category);
                                break;
                            case "inEscalator":
                                pointsBean1.setCategory("");
                                pointsBean1.setPathType("");
                                pointsBean2.setCategory("inEscalator");
                                setPathType(pointsBean2, category);
                                break;
                            case "outEscalator":
                                pointsBean1.setCategory("outEscalator");
                                pointsBean2.setPathType("");
                                pointsBean2.setCategory("");
                                setPathType(pointsBean1, category);

                                break;

                        }
                    } else {
                        pointsBean1.setPathType("");
                        pointsBean1.setCategory("");
                        pointsBean2.setPathType("");
                        pointsBean2.setCategory("");
                    }

                    pointsBeans.add(pointsBean1);
                    pointsBeans.add(pointsBean2);
                }
                linesBean.setPoints(pointsBeans);
                linesBeans.add(linesBean);

            }
            resultBean.setLines(linesBeans);
            gson.toJson(resultBean);
            mOnRoadRequestListener.roadRequestListener(resultBean);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * 按category编码设置点的路径类型
     */
    private void setPathType(LineResultBean.LinesBean.PointsBean pointsBean, Object category) {
        if (category != null) {
            switch (Integer.parseInt(String.valueOf(category))) {
                case 25134:
                    pointsBean.setPathType("楼梯");
                    break;
                case 25135:
                    pointsBean.setPathType("扶梯");
                    break;
                case 25136:
                    pointsBean.setPathType("电梯");
                    break;
                case 25140:
                    pointsBean.setPathType("大门");

                    break;
            }
        }
    }

    public void removeMarker() {
        mapView.removeOverlay(addMarker);
        addMarker = null;
    }

    /**
     * With both references gone, getNavigateManager will not create a new manager, and
     * stopNavigation and clearNavigation do nothing.
     */
    public void resetFragment() {
        midaza = null;
        mapView = null;
    }


    public void setCurrentLocationGetListener(CurrentLocationGetListener listener) {
        this.locationListener = listener;
    }


    public void setDefult(float pitch) {

        mapView.setDefult(pitch);
    }


    public void setIsInClub(final boolean inClub) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void setNavStateListener(NavStateListener navStateListener) {
        this.navStateListener = navStateListener;
    }

    public void setOnBarCodeResultCallBack(OnBarCodeResultCallBack onBarCodeResultCallBack) {
        if (onBarCodeResultCallBack != null) {
            barCodeListener = onBarCodeResultCallBack;
        }
    }

    /**
     * If the map view already exists, the wrapper is installed now; otherwise bindViews installs
     * it when the view is created.
     */
    public void setOnFloorViewClickListener(OnFloorViewClickListener floorViewClickListener) {
        this.floorViewClickListener = floorViewClickListener;
        if (midaza != null) {
            midaza.setFloorViewClickListener(new com.midaza.gl.maps.listener.OnFloorViewClickListener() {
                @Override
                public void floorViewClickListener(String floorId) {
                    MapFragment.this.floorViewClickListener.floorViewClickListener(floorId);
                }

            });

        }
    }


    /**
     * Passed straight to the positioning singleton, so it applies to every fragment that uses it.
     */
    public void setOnFloorViewGetListener(OnFloorViewGetListener onFloorViewGetListener) {
        MidazaPositioning.get().setmOnFloorViewGetListener(onFloorViewGetListener);
    }

    private OnMapLoadingSucessListener mapLoadingListener;

    public void setOnMapLoadingSucessListener(OnMapLoadingSucessListener mapLoadingSucessListener) {
        this.mapLoadingListener = mapLoadingSucessListener;
    }


    public void setOnMarkerClickListener(OnMarkerClickListener onMarkerClickListener) {
        if (onMarkerClickListener != null) {
            markerClickListener = onMarkerClickListener;
        }
    }

    public void setOnNavigateListener(OnNavigateListener navigateListener) {
        if (navigateListener != null) {
            this.navigateListener = navigateListener;
        }
    }

    /**
     * 地图单击监听
     */
    public void setOnSingleTapListener(OnSingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    private OnSingleTapListener singleTapListener;

    public void setOnSwitchCheckedChangeListener(OnSwitchCheckedChangeListener listener) {
        if (listener != null) {
            this.switchListener = listener;
        }
    }


    public void setResult(String result) {
        this.result = result;

    }


    public void setmOnMapReadyCallBack(OnMapReadyCallBack onMapReadyCallBack) {
        if (onMapReadyCallBack != null) {
            mapReadyCallBack = onMapReadyCallBack;
        }
    }


    /**
     * 二维码扫描监听
     */
    public void setmOnQRScanClickerListener(OnQRScanClickerListener onQRScanClickerListener) {
        if (onQRScanClickerListener != null) {
            this.qrScanListener = onQRScanClickerListener;
        }
    }


    /**
     * Places the navigation marker at the coordinate parsed from the scan, if any, and adds it to
     * the layer. qrNavPending is cleared only if nothing throws, since any exception is printed
     * and skipped.
     */
    public void startNavByQRCode(String itemData) {
        try {
            double[] position = NaviBeanParser.parseCoordinate(itemData);
            if (position != null) {
                getNavMarker().setLocation(mapBean.getFloorId(), new Coordinate(position[0], position[1]));
            }
            markerLayer.addOverlays(getNavMarker());
            qrNavPending = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Parses the recommend and instant lists and selects the first navigable bean. It returns
     * early when no navigation data is given, keeping the cleared lists and a null lastNaviBean.
     */
    public void startNavigation(String recommendItemData, String instantItemData, String naviBeansData) {//只做了解析


        clearNavigation();
        recommendBeans.clear();
        instantBeans.clear();
        lastNaviBean = null;
        try {
            recommendBeans.addAll(NaviBeanParser.parseItemBeans(recommendItemData));
            instantBeans.addAll(NaviBeanParser.parseShelfBeans(instantItemData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (naviBeansData == null || naviBeansData.isEmpty()) return;

        selectedBean = NaviBeanParser.parseBeans(naviBeansData).get(0);
        if (selectedBean == null) return;
        lastNaviBean = selectedBean;


        pendingRunnable = new Runnable() {
            @Override
            public void run() {
            }
        };
        mainHandler.post(pendingRunnable);
    }


    /**
     * Sets up multi-stop navigation. The road request targets only the first bean, under id "1".
     * The item pager and list are rebuilt, and routeCoordinates is refilled in the same order as
     * naviBeans. allNaviBeans must not be empty.
     */
    public void startNavigation(String recommendItemData, String instantItemData, String naviBeansData, int floorId, final ArrayList<NaviBean> allNaviBeans) {

        clearNavigation();
        //设置roadRequest的to数据
        NaviBean naviBean = allNaviBeans.get(0);
        RoadNetRequestBean.ToBean toBean = new RoadNetRequestBean.ToBean();
        toBean.setTo_floor(naviBean.getFloorId());
        toBean.setId("1");
        toBean.setTo_x(naviBean.getX());
        toBean.setTo_y(naviBean.getY());
        List<RoadNetRequestBean.ToBean> newTos = new ArrayList<>();
        newTos.add(toBean);
        roadRequest.setTo(newTos);


        recommendBeans.clear();
        instantBeans.clear();
        lastNaviBean = null;
        try {


            recommendBeans.addAll(NaviBeanParser.parseItemBeans(recommendItemData));
            instantBeans.addAll(NaviBeanParser.parseShelfBeans(instantItemData));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returning here leaves naviBeans and routeCoordinates from the previous call, with the
        // new road request already set.
        if (naviBeansData == null || naviBeansData.isEmpty()) return;
        naviBeans = allNaviBeans;
        // The context stored in onAttach is the host activity, so the pager views are built on its
        // UI thread.
        Activity activity = (Activity) context;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<SingleProductItemView> singleProductItemViews = new ArrayList<>();
                    for (int i = 0; i < naviBeans.size(); i++) {
                        SingleProductItemView productItemView = new SingleProductItemView(context);
                        productItemView.setNaviBeans(naviBeans.get(i));
                        singleProductItemViews.add(productItemView);
                    }
                    productViewPager.setAdapter(new SingleProductItemViewAdapter(singleProductItemViews));
                    naviBeans.size();

                }
            });
        }

        // Each call replaces the stops, so routeCoordinates keeps naviBeans' order.
        naviBeanList.clear();
        navNodesA.clear();
        routeCoordinates.clear();
        naviBeanList.addAll(allNaviBeans);

        selectedBean = naviBeanList.get(0);
        for (int i = 0; i < naviBeanList.size(); i++) {//设置导航点的坐标值
            NaviBean tempNaviBean = naviBeanList.get(i);
            if (tempNaviBean != null) {
                Coordinate coordinate = new Coordinate(tempNaviBean.getX(), tempNaviBean.getY());
                navNodesA.add(coordinate);

            } else {
                Coordinate coordinate = new Coordinate(0d, 0d);
                navNodesA.add(coordinate);


            }
        }

        routeCoordinates.addAll(navNodesA);


        if (selectedBean == null) return;
        lastNaviBean = selectedBean;


        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                allNaviBeans.size();
            }
        };
        mainHandler.post(pendingRunnable);
        comdAdapter = new ComdListAdapter(context, naviBeans);

        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                comdRecyclerView.setAdapter(comdAdapter);
            }
        };
        mainHandler.post(pendingRunnable);

    }

    /**
     * Starts the shared positioning manager, then routes its fixes to positionListener, heading to
     * sensorListener and beacon scans to beaconListener. The sensor is started and stopped in
     * onResume and onPause.
     */
    private void initPositioning() {
        positionManager = PositioningManager.getInstance();
        positionManager.setPositioningMode(2);
        positionManager.start(context);
        positionManager.setCallback(positionListener);
        sensorHelper = new SensorHeadingTracker(getActivity());
        sensorHelper.setCallback(sensorListener);
        BeaconPositioner.getInstance().setScanListener(beaconListener);
    }

    /**
     * Type of the last accepted fix; stays "InertialFinger" until the first one. It chooses
     * animation speed and feeds the off-route counters.
     */
    String positionType = "InertialFinger";
    /**
     * Trust and score of the last Triangle or InertialTriangleOrign fix; they weight and offset
     * the scores of later fixes.
     */
    private double trustScale;
    private double scoreBase;

    private Position lastTriangle;//上次三角定位的点
    private Position lastInertial;//上次惯导推算的参考点


    private double heading;

    /**
     * Rotates the markers by the new heading and keeps it for camera aiming and route updates.
     */
    private SensorHeadingTracker.HeadingCallback sensorListener = new SensorHeadingTracker.HeadingCallback() {
        @Override
        public void onHeadingChanged(SensorEvent event, double angle) {
            updateHeading((float) angle);
            heading = angle;
        }
    };

    /**
     * Adds the map's rotation and wraps once each way. Example: 350 + 30 = 380 gives 20, and −10
     * gives 350. Exactly 360 stays 360.
     */
    private void updateHeading(double angle) {
        if (mapView == null) return;
        // 叠加地图旋转角度并归一到0-360
        float rotation = (float) (angle + mapView.getRotate());
        if (rotation > 360f) {
            rotation -= 360f;
        }
        if (rotation < 0f) {
            rotation += 360f;
        }
        getNavMarker().setRotation(rotation);
        if (mLocationMarker != null) {
            mLocationMarker.setRotation(rotation);
        }
    }

    private PositioningManager.PositionCallback positionListener = new PositioningManager.PositionCallback() {
        @Override
        public void onPosition(Position position) {
            // Fixes from other floors are dropped first. currentCoordinate, positionType and the
            // scores therefore only ever describe the floor in FingerConfig.floorId.
            if (!position.getFloorId().equals(FingerConfig.floorId)) return;

            final Coordinate coordinate = new Coordinate(position.getX(), position.getY());

            // Before dead reckoning, the untrusted triangle point becomes the inertial reference.
            if (position.getType().equals("InertialFingerOrign")) {
                //记录推算之前的点
                lastInertial = new Position(position.getTriangleNoTrust().x, position.getTriangleNoTrust().y, position.getFloorId());
            }
            // Untrusted fixes only move the red marker and become the inertial reference. They
            // never update currentCoordinate or reach navigation.
            if (position.getType().equals("TriangleNoTrust")) {//表明就是计算不可信的情况
                if (noTrustMarker == null) {
                    noTrustMarker = new LocationMarkerView(context, FingerConfig.floorId);
                    noTrustMarker.setImageDrawable(context.getResources().getDrawable(R.mipmap.red));
                    noTrustMarker.setLocation(FingerConfig.floorId, coordinate);
                    noTrustMarker.bringToFront();
                }

                noTrustMarker.setLocation(FingerConfig.floorId, coordinate);
                lastInertial = new Position(position.getX(), position.getY(), position.getFloorId());
                refreshMap();
                return;
            }
            // A Triangle fix adds a distance score from the last position, times trust. Example:
            // 1.5 away scores 63, and trust 0.8 adds 50.4. An Inertial fix scores its distance
            // from lastInertial the same way and adds scoreBase. With no position yet, the raw
            // score is used.
            double score = position.getScore();
            if (currentCoordinate != null) {
                if (position.getType().equalsIgnoreCase("Triangle")) {//表明是三角定位，把距离因子的分数也加上
                    double distance = getDis(coordinate.x, coordinate.y, currentCoordinate.x, currentCoordinate.y);
                    //距离因子
                    score = score + getDistanceScore(distance) * trustScale;
                    disScoreView.setText("距离分：" + (getDistanceScore(distance) * trustScale));
                    rssiScoreView.setText("Rssi分：" + position.getTrust() * 20);
                } else if (position.getType().equalsIgnoreCase("Inertial")) {//表明是惯导定位，通过和上次惯导参考点比较距离，再乘上trustScale得到score
                    double distance = getDis(coordinate.x, coordinate.y, lastInertial.getX(), lastInertial.getY());
                    score = score + getTrustDistanceScore(distance) * trustScale + scoreBase;
                    disScoreView.setText("距离分：" + (getTrustDistanceScore(distance) * trustScale));
                }
            }

            currentCoordinate = coordinate;
            positionType = position.getType();
            // Each accepted fix is matched against the running route (arrival, deviation, replan).
            if (getNavigateManager() != null && getNavigateManager().isNavigating()) {
                getNavigateManager().updatePosition(position.getFloorId(), position.getX(), position.getY(), heading);
            }
            if (mapView != null && midaza != null) notifyLocation(position, score);
            // Triangle and InertialTriangleOrign fixes reset the trust weight and base score, and
            // make this point the reference for later inertial fixes.
            if (position.getType().equalsIgnoreCase("Triangle") || position.getType().equalsIgnoreCase("InertialTriangleOrign")) {
                trustScale = position.getTrust();
                scoreBase = position.getScore();
                lastTriangle = position;
                lastInertial = new Position(position.getX(), position.getY(), position.getFloorId());//惯导和定位一致
            }

        }

        @Override
        public void onError(int errorCode) {

            PLog.d(TAG, "location-fail：" + errorCode);

        }

        // When enabled, clears the previous bound markers from the layer and builds one yellow
        // marker per bound at its minimum corner.
        @Override
        public void onTenPositions(ArrayList<Bounds> bounds) {
            if (markerEnabled) {
                for (int i = 0; i < markerList.size(); i++) {
                    LocationMarkerView mLocationMarker = markerList.get(i);
                    markerLayer.removeOverlays(mLocationMarker);
                }

                markerList.clear();
                for (int i = 0; i < bounds.size(); i++) {
                    Bounds bound = bounds.get(i);
                    Coordinate coordinate = new Coordinate(bound.getMinX(), bound.getMinY());
                    LocationMarkerView mLocationMarker = new LocationMarkerView(context, FingerConfig.floorId);
                    mLocationMarker.setMarkerImag(context.getResources().getDrawable(R.mipmap.yellow));
                    mLocationMarker.setLocation(FingerConfig.floorId, coordinate);
                }
            }
        }
    };

    ArrayList<LocationMarkerView> markerList = new ArrayList<>();
    boolean markerEnabled = true;
    private ArrayList<Coordinate> navNodesB2;

    /**
     * Returns 0 while trustScale is 0. Otherwise it uses the same bands as getDistanceScore: 70
     * under 1, down to 14 up to 10. A distance of exactly 1 matches no band and scores 0.
     */
    private double getTrustDistanceScore(double distance) {
        double score = 0;
        if (trustScale != 0) {
            if (distance < 1) {//小于一米
                score = 70;
            } else if (1 < distance && distance <= 2) {
                score = 63;
            } else if (2 < distance && distance <= 3) {
                score = 56;
            } else if (3 < distance && distance <= 5) {
                score = 35;
            } else if (5 < distance && distance <= 8) {
                score = 21;
            } else if (8 < distance && distance <= 10) {
                score = 14;
            }
        }

        return score;
    }


    /**
     * Closer fixes score higher: under 1 gives 70, up to 2 gives 63, and so on down to 14 up to
     * 10; beyond 10 gives 0. Exactly 1 falls in no band and returns 0.
     */
    private double getDistanceScore(double distance) {
        if (distance < 1) {//小于一米
            return 70;
        } else if (1 < distance && distance <= 2) {
            return 63;
        } else if (2 < distance && distance <= 3) {
            return 56;
        } else if (3 < distance && distance <= 5) {
            return 35;
        } else if (5 < distance && distance <= 8) {
            return 21;
        } else if (8 < distance && distance <= 10) {
            return 14;
        } else {
            return 0;
        }

    }


    /**
     * 判断两条不同的线是否有公共端点，并记录公共点
     */
    private boolean linesIntersect(RoadInfo.Line line1, RoadInfo.Line line2) {
        Coordinate start1 = line1.getStartNode();
        Coordinate end1 = line1.getEndNode();

        Coordinate start2 = line2.getStartNode();
        Coordinate end2 = line2.getEndNode();

        boolean intersect = false;
        if (start1.x != start2.x || start1.y != start2.y || end1.x != end2.x || end1.y != end2.y) {
            if (start1.x == start2.x && start1.y == start2.y) {//公共点
                commonNode = start1;
                intersect = true;
            }
            if (start1.x == end2.x && start1.y == end2.y) {
                commonNode = start1;
                intersect = true;
            }

            if (end1.x == start2.x && end1.y == start2.y) {
                commonNode = end1;
                intersect = true;
            }

            if (end1.x == end2.x && end1.y == end2.y) {
                commonNode = end1;
                intersect = true;
            }
        }

        return intersect;
    }


    /**
     * Inertial fixes animate over 300 ms and all others over 700 ms. The work is posted to
     * uiHandler, and markerRunnable keeps only the latest post for cancelPendingAnim.
     */
    void animateMarkerTo(final Coordinate newPoint, final String positionType) {
        markerRunnable = new Runnable() {
            @Override
            public void run() {
                if (positionType.equals("Inertial")) {
                    getNavMarker().animateTo(newPoint, 300);
                } else {
                    getNavMarker().animateTo(newPoint, 700);
                }
            }
        };
        uiHandler.post(markerRunnable);
    }


    /**
     * Same timing as animateMarkerTo, but moves mLocationMarker, which must exist when the post
     * runs.
     */
    void animateLocationMarkerTo(final Coordinate newPoint, final String positionType) {
        markerRunnable = new Runnable() {
            @Override
            public void run() {
                if (positionType.equals("Inertial")) {
                    mLocationMarker.animateTo(newPoint, 300);
                } else {

                    mLocationMarker.animateTo(newPoint, 700);
                }
            }
        };
        uiHandler.post(markerRunnable);
    }

    /**
     * A pending keepPreviousBeacons flag is reported once with this position and floor, then
     * cleared. The host also gets each position with its score. InertialTriangleOrign fixes
     * instead score base + trust × 70, so base 20 and trust 0.5 give 55.
     */
    private void notifyLocation(Position position, double score) {

        if (BeaconPositioner.keepPreviousBeacons && mapLoadingListener != null) {

            if (BeaconPositioner.keepPreviousBeacons) {
                BeaconPositioner.keepPreviousBeacons = false;
                isPostion = false;
                mapLoadingListener.mapLoadingSucessListener(position.getX(), position.getY(), FingerConfig.floorId);
            }
        }


        if (locationListener != null) {
            LocationBean locationBean = new LocationBean();


            locationBean.setX(position.getX());
            locationBean.setY(position.getY());
            locationBean.setFloor(position.getFloorId());

            if (position.getType().equals("InertialTriangleOrign")) {
                double score2 = position.getScore() + position.getTrust() * 70;
                locationBean.setScore(score2);
                rssiScoreView.setText("Rssi分:" + position.getTrust() * 20);
                disScoreView.setText("距离分：" + position.getTrust() * 70);
                scoreView.setText("总分：" + locationBean.getScore() + "");
            } else {
                locationBean.setScore(score);
                scoreView.setText("总分：" + locationBean.getScore() + "");

            }

            locationListener.onCurrentLocationGetListener(locationBean);
        }

    }

    /**
     * Starts the synthetic checkout navigation only when nothing is being navigated.
     */
    private View.OnClickListener cashClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!isNavigating()) {
                navigateToDrawable(context.getResources().getDrawable(R.drawable.ic_cash), context.getResources().getString(R.string.poi_cash));
            }
        }


    };

    private View.OnClickListener parkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            isNavigating();
        }
    };


    private View.OnClickListener wcClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            isNavigating();
        }
    };

    private View.OnClickListener scanClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            qrScanListener.onQRScanClicker();


        }
    };

    /**
     * Shows the pressed locate icon until resetToCurrentLocation's animation or delayed message
     * restores it.
     */
    private View.OnClickListener resetClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            resetLocationView.setImageDrawable(context.getResources().getDrawable(R.drawable.location_user_click));
            resetToCurrentLocation();
        }
    };

    private View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // do nothing
        }
    };

    /**
     * Toggles the button's selected state and label, then tilts the map to 60 or flattens it.
     */
    private View.OnClickListener mapTypeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean enableTilt = false;
            if (mapTypeButton.isSelected()) {
                mapTypeButton.setSelected(false);
                mapTypeButton.setText(context.getResources().getText(R.string.maptype_2d));
            } else {
                mapTypeButton.setSelected(true);
                mapTypeButton.setText(context.getResources().getText(R.string.maptype_3d));
                enableTilt = true;
            }
            setTiltMode(enableTilt);
        }
    };

    /**
     * stepIndex counts up from 1 and never drops below 1. Example: two plus taps make it 3, and
     * add-to-cart then passes 3 as the index before resetting it to 1.
     */
    private BottomWindow.BottomWindowClickListener bottomWindowListener = new BottomWindow.BottomWindowClickListener() {
        @Override
        public void onCloseClick() {
            resetToCurrentLocation();
            navFromBottom = true;
            showAllMarkers();
            stepIndex = 1;
            noopRefresh();
            stopNavigation();

        }

        @Override
        public void onAddToChartClick(NaviBean naviBean, double[] grid) {
            resetToCurrentLocation();
            navFromBottom = true;

            onItemAction(naviBean, stepIndex, grid);
            showAllMarkers();
            stepIndex = 1;
            noopRefresh();
        }

        @Override
        public void onPlusClick() {
            stepIndex++;
            noopRefresh();
        }

        @Override
        public void onMinusClick() {
            if (stepIndex > 1) {
                stepIndex--;
            }
            noopRefresh();
        }
    };

}
