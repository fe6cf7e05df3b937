/*
 * Wraps an indoor map view and its control widgets in one FrameLayout, and loads building floors
 * from a remote data source, from local storage with a download fallback, or from app assets. The
 * map view, an overlay container and a widget container are stacked as children, and a
 * MapUIController connects the map to the compass, floor, scale and zoom widgets. A navigation
 * manager is created on first use and given listeners that draw route lines per floor and move the
 * camera along the route. The last reported position in locationInfo is shared by updateLocation,
 * the location marker's animation listener and the floor-change listener. The loading methods do
 * nothing until the map view has finished initializing, so callers should start them from the
 * OnMapReadyListener callback.
 */
package com.midaza.gl.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.midaza.gl.MapEngine;
import com.midaza.gl.camera.CameraUpdateFactory;
import com.midaza.gl.data.CallBack;
import com.midaza.gl.data.IDataSource;
import com.midaza.gl.data.LocalCallBack;
import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.data.impl.DataFormat;
import com.midaza.gl.data.model.FloorDataModel;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.maps.listener.OnFloorViewClickListener;
import com.midaza.gl.maps.listener.OnMapReadyListener;
import com.midaza.gl.maps.listener.OnMidazaErrorListener;
import com.midaza.gl.maps.listener.OnRouteRequestListener;
import com.midaza.gl.maps.marker.AnimatedMarkerView;
import com.midaza.gl.model.FeatureCollection;
import com.midaza.gl.navigation.INavigateManager;
import com.midaza.gl.navigation.NavigateFactory;
import com.midaza.gl.navigation.entity.NaviInfo;
import com.midaza.gl.navigation.entity.NodeInfo;
import com.midaza.gl.navigation.exception.NavigateException;
import com.midaza.gl.navigation.listener.OnNavigateRequestListener;
import com.midaza.gl.navigation.listener.OnNavigateUpdateListener;
import com.midaza.gl.utils.BitmapUtils;
import com.midaza.gl.utils.MapFileUtils;
import com.midaza.gl.utils.StringUtils;
import com.midaza.gl.utils.TextResourceReader;
import com.midaza.gl.view.MapView;
import com.midaza.gl.view.event.OnFloorChangeListener;
import com.midaza.gl.view.event.OnInitEvent;
import com.midaza.gl.widget.ICompassView;
import com.midaza.gl.widget.IFloorView;
import com.midaza.gl.widget.IMapUIController;
import com.midaza.gl.widget.IScaleView;
import com.midaza.gl.widget.IZoomView;
import com.midaza.gl.widget.impl.CompassView;
import com.midaza.gl.widget.impl.FloorView;
import com.midaza.gl.widget.impl.MapUIController;
import com.midaza.gl.widget.impl.ScaleView;
import com.midaza.gl.widget.impl.ZoomView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Children are added in this order: map view, overlay container, widget container. Each later
 * child draws above the earlier ones, so the widgets stay on top of the map and its overlays.
 */
public class Midaza extends FrameLayout {

    /**
     * Assigned from the argument of the asset-loading methods.
     */
    private Context context;

    private MapView mapView;
    private LinearLayout overlayContainer;
    private RelativeLayout widgetContainer;
    private ICompassView compassView;
    private IFloorView floorView;
    private IScaleView scaleView;
    private IZoomView zoomView;
    private MapUIController mapUIController;
    private INavigateManager navigateManager;

    private IDataSource dataSource;
    /**
     * Starts as an empty immutable list, so calling switchFloor before any building has loaded
     * reports "FloorData is null." instead of failing.
     */
    private List<FloorDataModel> floorDataModels = Collections.emptyList();

    /**
     * Last position given to updateLocation, and null until the first call. The marker animation
     * listener reads it to forward positions during navigation, and the floor-change listener
     * reads it to place the marker again.
     */
    private FloorPosition locationInfo = null;
    /**
     * Last heading from updatemAzimuth. It is passed to the navigation manager with every position
     * update.
     */
    private float azimuth = 0.0f;
    private boolean locationMarkerEnabled = true;
    /**
     * Zoom level used when the camera follows the navigation position in onNavigateUpdate.
     */
    private double navigateZoomLevel = 2.0;

    private AnimatedMarkerView locationMarker;
    private OnMapReadyListener mapReadyListener = null;
    private OnRouteRequestListener routeRequestListener;
    private OnNavigateRequestListener navigateRequestListener;
    private OnNavigateUpdateListener navigateUpdateListener;
    /**
     * Never null, because setOnMidazaErrorListener replaces null with DEFAULT. Every load and
     * switch failure in this class is reported through it.
     */
    private OnMidazaErrorListener errorListener = OnMidazaErrorListener.DEFAULT;
    private OnFloorViewClickListener floorViewListener;
    /**
     * When false, navigation updates no longer move the camera. Route drawing and marker updates
     * continue.
     */
    private boolean dynamicNavigate = true;
    /**
     * Set to Local in the constructor and changed only through setNavigateMode.
     */
    private INavigateManager.NavigateMode navigateMode;
    private OnFloorChangeListener floorChangeListener;

    /**
     * Delegates with null attributes, which is the usual path when the view is created in code.
     */
    public Midaza(@NonNull Context context) {
        this(context, null);
    }

    public Midaza(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The data source must exist before any load method runs. The map view must be created
        // before initViews, because initOverlayContainer and bindWidgets call methods on mapView.
        this.navigateMode = INavigateManager.NavigateMode.Local;
        this.dataSource = MapEngine.createDataSource();
        initMapView();
        initViews();
    }

    /**
     * 初始化 mapView
     */
    private void initMapView() {
        mapView = new MapView(getContext());
        // The ratio is passed to the map view exactly as written.
        mapView.setLimitRatio(0.8f);
        // Registers the floor-change listener before any floor is drawn, so the first floor load
        // already adds its route lines and the location marker.
        mapView.addOnFloorChangeListener(getOnFloorChangeListener());
        // Runs once the renderer is ready. Only after this does checkInitCompleted pass, which
        // lets the load methods proceed.
        mapView.setInitEvent(new OnInitEvent() {
            @Override
            public void onInitializeCompleted() {
                // Places the logo 80dp from the right edge and 25dp from the bottom edge, based on
                // the map's size at the moment initialization finishes.
                mapView.setLogoPosition(mapView.getWidth()-BitmapUtils.dpToPx(getContext(),80),mapView.getHeight()-BitmapUtils.dpToPx(getContext(),25));
                // Only a listener that is already set at this point gets called, and the event is
                // not repeated. So setOnMapReadyListener has to be called before initialization
                // completes.
                if (mapReadyListener != null) {
                    mapReadyListener.onMapReady(mapView);
                }
            }
        });
        addView(mapView);
    }

    /**
     * 内部方法, 用于加载图和叠加图并渲染
     */
    private void requestAndDrawOverlay(final PlanarGraph graph, String floorId) {
        // Requests the floor graph and draws it with the given overlay graph, which is null when
        // the overlay could not be loaded. On failure nothing is drawn and only the error listener
        // is called.
        dataSource.requestPlanarGraph(floorId, new CallBack<PlanarGraph>() {
            @Override
            public void onResponse(PlanarGraph planarGraph) {
                mapView.drawPlanarGraph(planarGraph, graph);
            }

            @Override
            public void onFailure(Exception e) {
                errorListener.onRequestMapDataFailure(e);
            }
        });
    }

    /**
     * 内部方法, 先请求同建筑的 F01 叠加图, 再加载楼层图
     */
    private void loadFloorGraph(final String floorId) {
        // Treats the first six characters of the floor id as the building prefix and requests that
        // building's F01 graph as the overlay. For example, "ABC123F03" requests "ABC123F01". A
        // floor id shorter than six characters throws StringIndexOutOfBoundsException.
        String fakeFloorId = floorId.substring(0, 6)+"F01";
        dataSource.requestPlanarGraph(fakeFloorId, new CallBack<PlanarGraph>() {
            @Override
            public void onResponse(final PlanarGraph overlayGraph) {
                requestAndDrawOverlay(overlayGraph,floorId);
            }

            @Override
            public void onFailure(Exception e) {
                // A missing overlay does not stop the load. The floor is still requested and drawn
                // with a null overlay.
                requestAndDrawOverlay(null,floorId);
            }
        });
    }

    /**
     * 回调到主线程刷新楼层选择界面
     * */
    private Handler messageHandler = new Handler(){
        // Created with the no-argument Handler constructor, so it is bound to the looper of the
        // thread that constructs this view. Floor-view setup posted from loadLocalData therefore
        // runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            // Message type 1 is the only one handled. The floor data arrives as the raw JSON
            // string, and is parsed again here before the navigation-style floor selector is set
            // up.
            if (msg.what == 1){
                Log.e("Midaza", "handleMessage: 1" );
                List<FloorDataModel> floorDataModels = MapFileUtils.loadFloorData(msg.getData().getString("floorDataModels"));
                setupFloorViewNav(floorDataModels);
                Log.e("Midaza", "handleMessage: 2" );
            }
        }
    };

    /**
     * 内部方法，从本地读取楼层数据和楼层图并绘制
     * */
    private void loadLocalData(String floorName,String floorId ) {
        // Reads the floor's graph file and the shared FloorCommon file from local storage. It
        // posts the floor data to the handler for the selector, picks the floor to show and draws
        // it without an overlay.
        try {
            String planarGraphInfo = MapFileUtils.readTextFromSd(floorName,floorId);
            String floorDataModelsInfo = MapFileUtils.readTextFromSd(floorName,"FloorCommon");
            List<FloorDataModel> floorDataModels = MapFileUtils.loadFloorData(floorDataModelsInfo);
            // Sends the unparsed string rather than the parsed list, so the handler builds its own
            // list.
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("floorDataModels",floorDataModelsInfo);
            message.setData(bundle);
            message.what = 1;
            messageHandler.sendMessage(message);
            String targetFloorId = floorId;
            // When the floor data cannot be parsed, the field keeps its old value and the
            // requested floorId is used unchanged.
            if (floorDataModels != null) {
                this.floorDataModels = floorDataModels;
                // No floor requested: the first floor marked as default is used. If none is
                // marked, the first floor in the list is used.
                if (StringUtils.isEmpty(floorId)) {
                    for (FloorDataModel floorDataModel : floorDataModels) {
                        if (floorDataModel.isDefaultFloor()) {
                            targetFloorId = floorDataModel.getFloorId();
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(targetFloorId)) {
                        // An empty floor list throws here. The catch below then deletes the folder
                        // and reports the failure.
                        targetFloorId = floorDataModels.get(0).getFloorId();
                    }
                }
                Log.e("Midaza", "doLocalData: -------targetFloorId:" + targetFloorId);
            }
            PlanarGraph planarGraph = MapFileUtils.loadPlanarGraph(targetFloorId,planarGraphInfo);
            // An unreadable graph deletes the whole building folder, so the next loadLocalMap call
            // finds no folder and downloads everything again.
            if (planarGraph != null){
                mapView.drawPlanarGraph(planarGraph, null);
            }else {
                MapFileUtils.deleteFolder(floorName);
                errorListener.onRequestMapDataFailure(new IllegalArgumentException("Could't not find file :"+floorId+" ,current building No the floor"));
            }
        } catch (Exception e) {
            MapFileUtils.deleteFolder(floorName);
            errorListener.onRequestMapDataFailure(new IllegalArgumentException("Could't not find file :"+floorId+" ,current building No the floor"));
        }
    }

    /**
     * 逐层下载楼层图并保存到本地
     * 全部下载完毕后绘制最后一层
     * */
    private void downloadFloors(final String folderPath, final List<FloorDataModel> floors, final int index) {
        // Downloads one floor per call and starts the next request only from inside the response.
        // Floors are therefore fetched and written strictly in list order. The list must be
        // non-empty and index must be within its range.
        dataSource.requestPlanarGraphWithLocalDownload(floors.get(index).getFloorId(), new LocalCallBack<PlanarGraph>() {
            @Override
            public void onResponse(PlanarGraph planarGraph, String planarGraphInfo) {
                try {
                    // Only the last floor in the list is drawn. downloadMapData moves the target
                    // floor to the end, so the floor drawn is the one that was asked for.
                    if (index == floors.size()-1){
                        Log.e("Midaza", "onResponse: ------文件下载完毕");
                        MapFileUtils.writeTextToSd(folderPath, floors.get(index).getFloorId(), planarGraphInfo);
                        //全部下载完毕 绘制地图
                        mapView.drawPlanarGraph(planarGraph, null);
                        return;
                    }
                    // The file is written before the next floor is requested, so each finished
                    // floor is already on disk while the chain continues.
                    MapFileUtils.writeTextToSd(folderPath, floors.get(index).getFloorId(), planarGraphInfo);
                    downloadFloors(folderPath,floors,index+1);
                    Log.e("Midaza", "onResponse: ------文件下载中--------"+floors.get(index).getFloorId());
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failure ends the chain and keeps the files written so far. loadLocalMap later
                // sees a file count that does not match the floor count, deletes the folder and
                // reports an error.
                errorListener.onRequestMapDataFailure(e);

            }
        });
    }

    /**
     * 设置楼层选择界面
     *
     * @param floorDataModels 楼层数据源
     * */
    private void setupFloorView(List<FloorDataModel> floorDataModels) {
        // Does nothing when there are no floors or no floor widget.
        if (floorDataModels == null || floorDataModels.size() == 0 || mapUIController.getFloorView() == null) {
            return;
        }
        mapUIController.getFloorView().setFloorModels(floorDataModels);
        // Replaces any click listener set earlier. Clicking the current floor is ignored.
        // Otherwise the client listener gets the new id and the widget highlights it, but no graph
        // is loaded here; loading is left to the client listener.
        mapUIController.getFloorView().setOnItemClickListener(new IFloorView.OnItemClickListener() {
            @Override
            public void onItemClick(String oldFloorId, String newFloorId) {
                if (StringUtils.isEqual(oldFloorId, newFloorId)) {
                    return;
                }
                if (floorViewListener != null) {
                    floorViewListener.floorViewClickListener(newFloorId);
                }
                if (mapUIController.getFloorView() != null) {
                    mapUIController.getFloorView().refresh(newFloorId);
                }
            }
        });
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // The widgets must exist before bindWidgets hands them to the controller, so this order is
        // required.
        initOverlayContainer();
        initWidgets();
        bindWidgets();
    }

    /**
     * 下载楼层数据并保存到本地, 随后逐层下载楼层图
     * */
    private void downloadMapData(final String floorName,final String floorId) {
        // Fetches the building's floor list and saves it as FloorCommon, then downloads every
        // floor graph one after another.
        dataSource.requestFloorWithBuildingLocalDownload(floorName,new LocalCallBack<List<FloorDataModel>>() {
            @Override
            public void onResponse(List<FloorDataModel> floorDataModels,String floorDataModelsInfo) {
                // Stores the list and builds the navigation-style selector immediately, before any
                // floor file has been downloaded.
                Midaza.this.floorDataModels = floorDataModels;
                setupFloorViewNav(floorDataModels);
                // Chooses the floor the same way as loadLocalData: the requested id, otherwise the
                // first default floor, otherwise the first floor. An empty list throws at get(0).
                String targetFloorId = floorId;
                if (StringUtils.isEmpty(targetFloorId)) {
                    for (FloorDataModel floorDataModel : floorDataModels) {
                        if (floorDataModel.isDefaultFloor()) {
                            targetFloorId = floorDataModel.getFloorId();
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(targetFloorId)) {
                        targetFloorId = floorDataModels.get(0).getFloorId();
                    }
                }
                // Writing FloorCommon first means an interrupted download leaves a folder with too
                // few floor files, which loadLocalMap detects by counting files.
                MapFileUtils.writeTextToSd(floorName,"FloorCommon",floorDataModelsInfo);
                // Works on a copy and moves the target floor to the end, so it is downloaded and
                // drawn last. For example, [F01, F02, F03] with target F02 becomes [F01, F03,
                // F02]. If the target is not in the list, the order stays the same and the last
                // floor is drawn.
                List<FloorDataModel> orderedFloors = new ArrayList<>(floorDataModels);
                for (int i = 0; i < orderedFloors.size(); i++) {
                    if (StringUtils.isEqual(orderedFloors.get(i).getFloorId(), targetFloorId)) {
                        orderedFloors.add(orderedFloors.remove(i));
                        break;
                    }
                }
                downloadFloors(floorName,orderedFloors,0);
            }

            @Override
            public void onFailure(Exception e) {
                errorListener.onRequestMapDataFailure(e);
            }
        });
    }

    /**
     * 设置楼层选择界面(导航)
     *
     * @param floorDataModels 楼层数据源
     * */
    private void setupFloorViewNav(List<FloorDataModel> floorDataModels) {
        // Same guard as setupFloorView. Clicks on this selector reload the map from local storage
        // instead of calling the client listener.
        if (floorDataModels == null || floorDataModels.size() == 0 || mapUIController.getFloorView() == null) {
            return;
        }
        mapUIController.getFloorView().setFloorModels(floorDataModels);
        mapUIController.getFloorView().setOnItemClickListener(new IFloorView.OnItemClickListener() {
            @Override
            public void onItemClick(String oldFloorId, String newFloorId) {
                if (StringUtils.isEqual(oldFloorId, newFloorId)) {
                    return;
                }
                // Pauses navigation with pause(false, 0) before the floor changes.
                getNavigateManager().pause(false,0);
                if (mapUIController.getFloorView() != null) {
                    mapUIController.getFloorView().refresh(newFloorId);
                }
                // Takes the first six characters of the floor id as the building and reloads
                // through loadLocalMap. This works only when local building folders use that
                // six-character prefix as their name. That call reuses the folder if it is valid
                // and downloads it otherwise.
                String buildId = newFloorId.substring(0,6);
                loadLocalMap(buildId, newFloorId);
            }
        });
    }

    /**
     * 初始化 Overlay 容器
     */
    private void initOverlayContainer() {
        // The container is handed to the map view before it is added as a child, so the map places
        // its overlays, such as the location marker, inside it.
        overlayContainer = new LinearLayout(getContext());
        mapView.setOverlayContainer(overlayContainer);
        addView(overlayContainer);
    }

    /**
     * 初始化 Widget
     */
    private void initWidgets() {
        // Shared sizes in pixels: 12dp for widget margins, and 56dp as the left margin of the
        // scale bar so it sits to the right of the floor selector.
        int spaceSize = BitmapUtils.dpToPx(getContext(), 12);
        int scaleLeftMargin = BitmapUtils.dpToPx(getContext(), 56);

        compassView = new CompassView(getContext());
        floorView = new FloorView(getContext());
        scaleView = new ScaleView(getContext());
        zoomView = new ZoomView(getContext());

        // compassView
        View compassView = (View) this.compassView;
        int compassViewSize = BitmapUtils.dpToPx(getContext(), 36);
        // The compass is a 36dp square placed at the top-left corner with 12dp margins.
        RelativeLayout.LayoutParams compassViewParams = new RelativeLayout.LayoutParams(compassViewSize, compassViewSize);
        compassViewParams.setMargins(spaceSize, spaceSize, 0, 0);

        // floorView
        View floorView = (View) this.floorView;
        // The floor selector wraps its content and sits at the bottom-left corner.
        RelativeLayout.LayoutParams floorViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        floorViewParams.setMargins(spaceSize, 0, 0, spaceSize);
        floorViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        floorViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // scaleView
        View scaleView = (View) this.scaleView;
        int scaleViewWidth = BitmapUtils.dpToPx(getContext(), 80);
        int scaleViewHeight = BitmapUtils.dpToPx(getContext(), 30);
        // The scale bar is 80dp by 30dp and sits along the bottom edge, 56dp from the left.
        RelativeLayout.LayoutParams scaleViewParams = new RelativeLayout.LayoutParams(scaleViewWidth, scaleViewHeight);
        scaleViewParams.setMargins(scaleLeftMargin, 0, 0, spaceSize);
        scaleViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // zoomView
        View zoomView = (View) this.zoomView;
        // The zoom control wraps its content and sits at the bottom-right corner.
        RelativeLayout.LayoutParams zoomViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        zoomViewParams.setMargins(0, 0, spaceSize, spaceSize);
        zoomViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zoomViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Added last, so the widgets draw above both the map and the overlay container.
        widgetContainer = new RelativeLayout(getContext());
        widgetContainer.addView(compassView, compassViewParams);
        widgetContainer.addView(floorView, floorViewParams);
        widgetContainer.addView(scaleView, scaleViewParams);
        widgetContainer.addView(zoomView, zoomViewParams);
        addView(widgetContainer);
    }

    /**
     * 以 MapUIController 为中心绑定 View
     */
    private void bindWidgets() {
        // The controller is attached to the map view first and then given each widget, so map
        // changes reach the widgets through this single object.
        mapUIController = new MapUIController();
        mapView.setMapUIController(mapUIController);
        mapUIController.setCompassView(this.compassView);
        mapUIController.setFloorView(floorView);
        mapUIController.setScaleView(scaleView);
        mapUIController.setZoomView(zoomView);
    }

    /**
     * 懒加载 locationMarker
     */
    private AnimatedMarkerView getLocationMarker() {
        // Created on first use. Its listener handles each coordinate step of the marker animation.
        if (locationMarker == null) {
            locationMarker = new AnimatedMarkerView(getContext());
            locationMarker.setOnLocationMarkAnimListener(new AnimatedMarkerView.OnLocationMarkAnimListener() {
                @Override
                public void onCoordinateChanged(Coordinate coordinate) {
                    // While navigating, every animated step is forwarded with the stored floor and
                    // heading, so the navigation position moves with the marker rather than
                    // jumping.
                    if (locationInfo != null && getNavigateManager().isNavigating()) {
                        getNavigateManager().updatePosition(locationInfo.floorId, coordinate.x, coordinate.y, azimuth);
                    }
                    mapView.refreshOverlay();
                }
            });
        }
        // Each call adds the marker to the map when it is enabled, not only when it is created.
        // After enableLocationMarker(true), the next call to this method puts the marker back on
        // the map.
        if (locationMarkerEnabled) {
            mapView.addOverlay(locationMarker);
        }
        return locationMarker;
    }

    /**
     * 懒加载 navigateRequestListener
     */
    private OnNavigateRequestListener getNavigateRequestListener() {
        // Created once and handed to the navigation manager when that manager is first built.
        if (navigateRequestListener == null) {
            navigateRequestListener = new OnNavigateRequestListener() {

                @Override
                public void onRequestSucceed() {
                    // Draws only the route segment for the floor currently shown. Segments on
                    // other floors are added by the floor-change listener when the user switches
                    // floors.
                    if (mapView != null) {
                        FeatureCollection featureCollection = getNavigateManager()
                                .getRouteByFloorId(mapView.getCurrentFloorId());
                        if (featureCollection != null) {
                            mapView.addNavigationLineFeature(featureCollection);
                        }
                    }
                    if (routeRequestListener != null) {
                        routeRequestListener.onRequestSucceed();
                    }
                }

                // Success for a route through intermediate points is ignored.
                @Override
                public void onRequestPassSucceed() {
                }

                @Override
                public void onRequestFailed(NavigateException exception) {
                    // Failures are only passed on to the client listener. Nothing is removed from
                    // the map.
                    if (routeRequestListener != null) {
                        routeRequestListener.onRequestFailed(exception);
                    }
                }
            };
        }
        return navigateRequestListener;
    }

    /**
     * Lazily created listener that makes the camera follow navigation updates and turns simulated
     * positions into location updates.
     */
    private OnNavigateUpdateListener getNavigateUpdateListener() {
        if (navigateUpdateListener == null) {
            navigateUpdateListener = new OnNavigateUpdateListener() {
                @Override
                public void onNavigateUpdate(NaviInfo naviInfo) {
                    // The camera follows only when dynamic navigation is on, navigation is running
                    // and not paused, and the update is on the floor currently shown.
                    if (mapView != null && naviInfo != null && dynamicNavigate) {
                        if (getNavigateManager().isNavigating() && !getNavigateManager().isPause()) {
                            // 导航信息在当前楼层时, 视角跟随导航位置
                            if (naviInfo.getFloorId().equals(mapView.getCurrentFloorId())) {
                                // Centers on the raw navigation coordinate at navigateZoomLevel
                                // over 1000 ms. It rotates by the negative angle of the route part
                                // the position is snapped to, or by 0 when there is none.
                                mapView.animateCamera(CameraUpdateFactory.newTargetZoom(
                                        new Coordinate(naviInfo.getOriginalX(), naviInfo.getOriginalY()),
                                        navigateZoomLevel,
                                        60,
                                        naviInfo.getAdsorbPart() != null ? -naviInfo.getAdsorbPart().getAngle() : 0
                                ), 1000, null);
                            }
                        }
                    }
                }

                @Override
                public void onMockPosition(NodeInfo locationInfo) {
                    // Simulated positions go through updateLocation with isAnim true, so a
                    // simulated route that changes floors loads the next floor just as a real
                    // position update would.
                    updateLocation(locationInfo.getFloorId(), true, locationInfo.getX(), locationInfo.getY());
                }

                // Simulated end, pause and resume events trigger no action here.
                @Override
                public void onMockNaviEnd() {

                }

                @Override
                public void onPauseNavi() {

                }

                @Override
                public void onResumeNavi() {

                }
            };
        }
        return navigateUpdateListener;
    }

    /**
     * 懒加载 floorChangeListener
     *
     * @return 默认 floorChangeListener
     */
    private OnFloorChangeListener getOnFloorChangeListener() {
        // Created once and registered with the map view in initMapView.
        if (floorChangeListener == null) {
            floorChangeListener = new OnFloorChangeListener() {
                @Override
                public void onFloorChangedBegin(String floorId) {
                    // A floor change starts before mapView is assigned only if this runs during
                    // construction. The guard covers that case.
                    if (mapView == null) {
                        return;
                    }
                    // 添加新楼层下的路线信息
                    FeatureCollection featureCollection = getNavigateManager().getRouteByFloorId(floorId);
                    if (featureCollection != null) {
                        mapView.addNavigationLineFeature(featureCollection);
                    }

                    // 刷新当前楼层的 locationMarker
                    if (locationInfo != null) {
                        getLocationMarker().setLocation(locationInfo.floorId, new Coordinate(locationInfo.x, locationInfo.y));
                        mapView.refreshOverlay();
                    }
                }

                // No action when the floor change finishes.
                @Override
                public void onFloorChangedEnd(String floorId) {

                }
            };
        }
        return floorChangeListener;
    }

    /**
     * ----------------------------------------------------------------------
     * public methods
     * ----------------------------------------------------------------------
     */

    /**
     * 绑定将楼层ID与楼层名称
     * */
    public  void  bindFloorId(ArrayList<String> floorIds,ArrayList<String> floorNames){
        // Pairs ids and names by index and stores each name as the English name. floorNames must
        // have at least as many entries as floorIds, or get(i) throws IndexOutOfBoundsException.
        ArrayList<FloorDataModel> floorDataModels= new ArrayList<>();
        for (int i=0 ;i <floorIds.size();i++){
            String floorId = floorIds.get(i);
            String floorName = floorNames.get(i);
            FloorDataModel floorDataModel = new FloorDataModel();
            floorDataModel.setFloorId(floorId);
            floorDataModel.setNameEn(floorName);
            floorDataModels.add(floorDataModel);
        }
        // Sets up only the selector with client-handled clicks. The floorDataModels field is not
        // changed, so switchFloor still checks against the floors loaded from data.
        setupFloorView(floorDataModels);
    }


    /**
     * 清除数据源缓存
     */
    public void clearCache() {
        // Delegates to the data source, which was created in the constructor.
        if (dataSource != null) {
            dataSource.clearCache();
        }
    }

    /**
     * 清除导航路线
     */
    public void clearNavigateRoute() {
        // Removes route lines from every floor. The route held by the navigation manager stays, so
        // a later floor change can draw its segments again.
        if (mapView == null) {
            return;
        }
        mapView.clearAllNavigationLineFeature();
    }

    /**
     * 是否启用动态导航(是否在导航前进过程中实时更新地图的显示)
     *
     * @param open enabled
     */
    public void enableDynamicNavigate(boolean open) {
        // Takes effect on the next navigation update, because onNavigateUpdate reads the flag each
        // time.
        dynamicNavigate = open;
    }

    /**
     * 是否启用locationMarker
     *
     * @param enabled {@code true} 是, {@code false} 否
     */
    public void enableLocationMarker(boolean enabled) {
        // Disabling removes the marker right away. Enabling does not add it back until the next
        // call that obtains the marker, such as updateLocation.
        locationMarkerEnabled = enabled;
        if (locationMarker != null && !enabled) {
            mapView.removeOverlay(locationMarker);
        }
    }

    /**
     * 获取当前显示图层ID
     *
     * @return 图层ID
     */
    public String getCurrentFloorId() {
        // Returns an empty string instead of null when there is no map view.
        return mapView != null ? mapView.getCurrentFloorId() : "";
    }

    /**
     * 获取楼层数据
     *
     * @return 楼层数据
     */
    public List<FloorDataModel> getFloorDataModels() {
        return floorDataModels;
    }

    /**
     * 获取楼层View
     *
     * @return floorView
     */
    public ListView getFloorView() {
        // Returns the list inside the floor widget, for callers that customize it directly.
        return floorView.getFloorView();
    }

    /**
     * 获取 MapUIController
     *
     * @return mapUIController
     */
    public IMapUIController getMapUIController() {
        return mapUIController;
    }

    /**
     * 获取 mapView
     *
     * @return mapView
     */
    public MapView getMapView() {
        return mapView;
    }

    /**
     * 获取 navigateManager
     *
     * @return navigateManager
     */
    public INavigateManager getNavigateManager() {
        return getNavigateManager(navigateMode);
    }

    /**
     * 获取 navigateManager
     *
     * @param navigateMode 导航模式
     * @return navigateManager
     */
    public INavigateManager getNavigateManager(INavigateManager.NavigateMode navigateMode) {
        // The first call builds the manager and registers the request and update listeners. Every
        // later call returns the same instance, so the listeners are registered only once.
        if (navigateManager == null) {
            navigateManager = NavigateFactory.createNavigateManager(getContext());
            navigateManager.setNavigateRequestListener(getNavigateRequestListener());
            navigateManager.addNavigateUpdateListener(getNavigateUpdateListener());
        }
        return navigateManager;
    }

    /**
     * 从Asset目录中加载地图
     */
    public String loadAssetsMap(Context context,String floorName,String fileName) {
        // Returns null and logs when the renderer is not ready. Otherwise it returns the raw JSON
        // text, which may be empty when the asset is missing.
        if (mapView == null || !mapView.checkInitCompleted()) {
            Log.e("Midaza", "LoadAssetsMap: MapView initialize Renderer Context is no Completed." +
                    "Place Try Call setOnMapReadyListener.");
            return null;
        }
        this.context = context;
        // Reads "localMap/<fileName>_MP.json". For example, fileName "B1" reads
        // "localMap/B1_MP.json", and fileName is also used as the floor id of the parsed graph.
        String planarGraphInfo = TextResourceReader.readTextFileFromAssets(context, "localMap/"+fileName+"_MP.json");
        if (!TextUtils.isEmpty(planarGraphInfo)) {
            PlanarGraph planarGraph = MapFileUtils.loadPlanarGraph(fileName, planarGraphInfo);
            if (planarGraph != null) {
                mapView.drawPlanarGraph(planarGraph, null);
            }
        }
        return planarGraphInfo;
    }
    /**
     * 从Asset目录中加载地图(带 F00 叠加图)
     */
    public String loadAssetsMapHaveF00(Context context,String floorName,String fileName) {
        if (mapView == null || !mapView.checkInitCompleted()) {
            Log.e("Midaza", "LoadAssetsMap: MapView initialize Renderer Context is no Completed." +
                    "Place Try Call setOnMapReadyListener.");
            return null;
        }
        this.context = context;
        String planarGraphInfo = TextResourceReader.readTextFileFromAssets(context, "localMap/"+fileName+"_MP.json");
        // The overlay is read from "localMap/<floorName>F00_MP.json" and parsed under fileName's
        // id. For example, floorName "ABC123" reads "localMap/ABC123F00_MP.json".
        PlanarGraph planarGraphF00 = DataFormat.formatPlanarGraph(fileName, TextResourceReader.readTextFileFromAssets(context, "localMap/"+floorName+"F00"+"_MP.json"));

        // Nothing is drawn when the floor asset is empty. The overlay is used only together with a
        // floor graph.
        if (!TextUtils.isEmpty(planarGraphInfo)) {
            PlanarGraph planarGraph = MapFileUtils.loadPlanarGraph(fileName, planarGraphInfo);
            if (planarGraph != null) {
                mapView.drawPlanarGraph(planarGraph, planarGraphF00);
            }
        }
        return planarGraphInfo;
    }

    /**
     * 从本地目录中加载地图(默认楼层)
     */
    public void loadLocalMap(String floorName) {
        // A null floor id makes the data loaders pick the default floor.
        loadLocalMap(floorName,null);
    }

    /**
     * 从本地目录中加载地图, 本地文件不存在时重新下载
     */
    public void loadLocalMap(String floorName,final String floorId) {
        if (mapView == null || !mapView.checkInitCompleted()) {
            Log.e("Midaza", "loadMap: MapView initialize Renderer Context is no Completed." +
                    "Place Try Call setOnMapReadyListener.");
            return;
        }
        // An existing folder is checked and read. A missing folder triggers a full download.
        boolean flag = MapFileUtils.folderExists(floorName);
        if (flag){
            String floorDataModelsInfo = MapFileUtils.readTextFromSd(floorName, "FloorCommon");
            List<FloorDataModel> floorDataModels = MapFileUtils.loadFloorData(floorDataModelsInfo);
            if (floorDataModels != null) {
                // 每层一个文件, 另加一个 FloorCommon 文件
                if (MapFileUtils.countFiles(floorName) == floorDataModels.size()+1){
                    loadLocalData(floorName,floorId);
                }else {
                    //删除文件
                    MapFileUtils.deleteFolder(floorName);
                    // An incomplete folder is deleted and an error is reported. The caller must
                    // call this again to start a fresh download, which happens because the folder
                    // no longer exists.
                    errorListener.onRequestMapDataFailure(new IllegalArgumentException("Could't not find file :"+floorId+" ,current building No the floor"));
                }
            }else {
                //删除文件
                MapFileUtils.deleteFolder(floorName);
                errorListener.onRequestMapDataFailure(new IllegalArgumentException("Could't not find file :"+floorId+" ,current building No the floor"));
            }
        }else {
            Log.e("Midaza", "doFloorWithBuildingHttp: ---重新下载地图文件" );
            // The download saves every floor and then draws the requested or default floor.
            downloadMapData(floorName,floorId);
        }
    }

    /**
     * 地图加载(默认楼层)
     *
     * @param floorName 场馆ID
     */
    public void loadMap(String floorName) {
        loadMap(floorName,null);
    }

    /**
     * 地图加载
     *
     * @param floorName 场馆ID
     * @param floorId   楼层ID
     */
    public void loadMap(String floorName,final String floorId) {
        // Loads from the remote data source only; nothing is written to local storage.
        if (mapView == null || !mapView.checkInitCompleted()) {
            Log.e("Midaza", "loadMap: MapView initialize Renderer Context is no Completed." +
                    "Place Try Call setOnMapReadyListener.");
            return;
        }
        dataSource.requestFloorWithBuilding(floorName, new CallBack<List<FloorDataModel>>() {
            @Override
            public void onResponse(List<FloorDataModel> floorDataModels) {
                Midaza.this.floorDataModels = floorDataModels;
                // Uses the selector whose clicks go to the client listener, unlike the local path,
                // which reloads floors itself.
                setupFloorView(floorDataModels);

                // Chooses the floor: the requested id, otherwise the first default floor,
                // otherwise the first floor. An empty list throws at get(0) inside the callback.
                String targetFloorId = floorId;
                if (StringUtils.isEmpty(targetFloorId)) {
                    for (FloorDataModel floorDataModel : floorDataModels) {
                        if (floorDataModel.isDefaultFloor()) {
                            targetFloorId = floorDataModel.getFloorId();
                            break;
                        }
                    }
                    if (StringUtils.isEmpty(targetFloorId)) {
                        targetFloorId = floorDataModels.get(0).getFloorId();
                    }
                }
                // Loads the floor together with its building's F01 overlay.
                loadFloorGraph(targetFloorId);
            }

            @Override
            public void onFailure(Exception e) {
                errorListener.onRequestMapDataFailure(e);
            }
        });
    }

    /**
     * 当楼层数据更新的时候，刷新楼层数据
     */
    public void notifyFloorView() {
        // Call after changing the floor data behind the selector, so the widget redraws.
        floorView.notifyFloorView();
    }

    /**
     * 释放地图、数据请求与导航资源
     */
    public void onDestroy() {
        // Releases the map first, then cancels pending data requests and destroys the navigation
        // manager if it was ever created.
        if (mapView != null) {
            mapView.onDestroy();
        }
        dataSource.cancelAll();
        if (navigateManager != null) {
            navigateManager.destroy();
        }
    }

    /**
     * 通知地图内存不足
     */
    public void onLowMemory() {
        // Forwards the low-memory notice to the map view.
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    /**
     * Forwards the host's pause to the map view, which should be paused together with its screen.
     */
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * Forwards the host's resume to the map view.
     */
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * 请求两点路线
     *
     * @param startX      起点 x
     * @param startY      起点 y
     * @param startFloor  起点楼层ID
     * @param endX        终点 x
     * @param endY        终点 y
     * @param endFloor    终点楼层ID
     */
    public void requestRoute(double startX, double startY, String startFloor, double endX,
                             double endY, String endFloor) {
        // The result arrives through the navigation request listener. That listener draws the
        // current floor's segment and then calls the client's OnRouteRequestListener.
        getNavigateManager().requestRoute(startX, startY, startFloor, endX, endY, endFloor);
    }

    /**
     * 设置楼层选择器点击事件
     * */
    public void setFloorViewClickListener(OnFloorViewClickListener onFloorViewClickListener){
        // Used only by the selector set up by loadMap and bindFloorId. The local-storage selector
        // ignores it.
        this.floorViewListener = onFloorViewClickListener;
    }

    /**
     * 设置locationMarker图标
     *
     * @param bitmap locationBitmap
     */
    public void setLocationMarkerImage(Bitmap bitmap) {
        // Null or recycled bitmaps are ignored. A valid bitmap also creates the marker and adds it
        // to the map if the marker is enabled.
        if (bitmap != null && !bitmap.isRecycled()) {
            getLocationMarker().setImageBitmap(bitmap);
        }
    }

    /**
     * 设置是否显示导航图层的路线信息
     *
     * @param visible 图层是否显示
     */
    public void setNavigateLayerVisible(boolean visible) {
        if (mapView == null) {
            return;
        }
        // The route lines are drawn on the layer named "navigationLayer".
        mapView.setLayerVisibility("navigationLayer", visible);
    }

    /**
     * 设置导航模式
     *
     * @param navigateMode 导航模式
     */
    public void setNavigateMode(INavigateManager.NavigateMode navigateMode) {
        // Read by getNavigateManager() each time it is called.
        this.navigateMode = navigateMode;
    }

    /**
     * 启用动态导航时 视角居中的缩放级别
     *
     * @param navigateZoomLevel zoomLevel
     */
    public void setNavigateZoomLevel(double navigateZoomLevel) {
        // Default is 2.0. The next camera-follow animation uses the new value.
        this.navigateZoomLevel = navigateZoomLevel;
    }

    /**
     * 地图加载完成监听
     */
    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        // Must be set before the map view finishes initializing, because the init event checks
        // this field only once.
        this.mapReadyListener = onMapReadyListener;
    }

    /**
     * 设置自定义异常监听(默认{@link OnMidazaErrorListener#DEFAULT})
     */
    public void setOnMidazaErrorListener(OnMidazaErrorListener midazaErrorListener) {
        Log.e("fasff","setOnMidazaErrorListener ");
        // Replacing null with the default keeps errorListener non-null for every failure path.
        if (midazaErrorListener == null) {
            midazaErrorListener = OnMidazaErrorListener.DEFAULT;
        }
        this.errorListener = midazaErrorListener;
    }

    /**
     * 设置自定义路径请求监听
     */
    public void setOnRouteRequestListener(OnRouteRequestListener onRouteRequestListener) {
        // May be null, in which case route results are only drawn.
        this.routeRequestListener = onRouteRequestListener;
    }

    /**
     * 切换显示楼层
     *
     * @param floorId 楼层ID
     */
    public void switchFloor(String floorId) {
        // An empty or null id throws NullPointerException instead of being reported to the error
        // listener.
        if (StringUtils.isEmpty(floorId)) {
            throw new NullPointerException("Could't not switchFloor: null.");
        }
        if (floorDataModels == null || floorDataModels.size() == 0) {
            errorListener.onRequestMapDataFailure(new IllegalArgumentException("FloorData is null."));
            return;
        }
        // Only floors in the loaded floor data are accepted. A match loads the floor with its F01
        // overlay; any other id is reported as an error.
        for (FloorDataModel floorDataModel : floorDataModels) {
            if (StringUtils.isEqual(floorDataModel.getFloorId(), floorId)) {
                loadFloorGraph(floorId);
                return;
            }
        }
        errorListener.onRequestMapDataFailure(new IllegalArgumentException("Could't not switchFlor :"+floorId+" ,current building No the floor"));
    }

    /**
     * 绑定定位信息并更新 locationMarker
     * (导航中同时调用{@link INavigateManager#updatePosition(String, double, double, float)}更新导航位置)
     *
     * @param floorId   楼层ID
     * @param isAnim    定位楼层不是当前楼层时, 是否切换到定位楼层
     * @param pointByX  x 坐标
     * @param pointByY  y 坐标
     */
    public void updateLocation(String floorId, boolean isAnim, double pointByX, double pointByY) {
        // The position is stored before any branch, so a floor load triggered here can place the
        // marker from it in the floor-change listener.
        locationInfo = new FloorPosition(floorId, pointByX, pointByY);
        // When the position is on another floor, the marker is not moved here. With isAnim true,
        // that floor is loaded and the floor-change listener places the marker. With false, the
        // position is only stored.
        if (!StringUtils.isEqual(mapView.getCurrentFloorId(), floorId)) {
            if (isAnim) {
                loadFloorGraph(floorId);
            }
        } else {
            // The marker is already on this floor, so it slides to the new point. While
            // navigating, the slide lasts the navigation manager's time duration; otherwise it
            // lasts 1000 ms. When the marker is disabled, it does not move.
            if (StringUtils.isEqual(getLocationMarker().getFloorId(), floorId)) {
                if (locationMarkerEnabled) {
                    getLocationMarker().animateToGeoCoordinate(new Coordinate(pointByX, pointByY),
                             getNavigateManager().isNavigating() ? getNavigateManager().getTimeDuration() : 1000);
                }
            } else {
                // 更新locationMarker
                getLocationMarker().setLocation(floorId, new Coordinate(pointByX, pointByY));
                if (getNavigateManager().isNavigating()) {
                    getNavigateManager().updatePosition(floorId, pointByX, pointByY, azimuth);
                }
                mapView.refreshOverlay();
            }
        }
    }

    /**
     * 更新方位角并更新locationMarker UI
     *
     * @param azimuth 方位角
     */
    public void updatemAzimuth(float azimuth) {
        // Stores the heading for later navigation updates. The marker is rotated only while it is
        // visible. Calling this also creates the marker and adds it to the map when it is enabled.
        this.azimuth = azimuth;
        if (getLocationMarker().getVisibility() == VISIBLE) {
            getLocationMarker().setRotation(this.azimuth);
        }
    }

    /**
     * Holds one reported position: the floor id plus x and y coordinates.
     */
    private class FloorPosition {
        String floorId;
        double x;
        double y;

        public FloorPosition(String floorId, double x, double y) {
            this.floorId = floorId;
            this.x = x;
            this.y = y;
        }
    }
}
