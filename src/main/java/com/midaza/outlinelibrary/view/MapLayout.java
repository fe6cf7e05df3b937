/*
 * Hosts a map inside a RelativeLayout by embedding one MapFragment and passing configuration,
 * listeners and lifecycle calls on to it. The constructor initializes the map and inflates
 * view_maplayout. onFinishInflate then takes the activity's fragment manager and shows a starting
 * floor, which creates the fragment, wires this view in as its callback target and adds it; later
 * floor changes go to that same fragment. Listeners set before the fragment exists are kept in
 * fields and applied in showFragment, while those set afterwards are passed straight through.
 * Several settings live in static fields shared by every instance, and beacon floor readings are
 * smoothed by a majority vote before they are reported.
 */
package com.midaza.outlinelibrary.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.midaza.gl.camera.CameraUpdateFactory;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.gestures.event.OnSingleTapListener;
import com.midaza.gl.model.Feature;
import com.midaza.gl.view.MapView;
import com.midaza.outlinelibrary.R;
import com.midaza.outlinelibrary.bean.ClickPositionInfoBean;
import com.midaza.outlinelibrary.bean.NaviBean;
import com.midaza.outlinelibrary.bean.SearchBean;
import com.midaza.outlinelibrary.callback.CurrentLocationGetListener;
import com.midaza.outlinelibrary.callback.OnBarCodeResultCallBack;
import com.midaza.outlinelibrary.callback.OnFloorGetListener;
import com.midaza.outlinelibrary.callback.OnFloorViewClickListener;
import com.midaza.outlinelibrary.callback.OnFloorViewGetListener;
import com.midaza.outlinelibrary.callback.OnLocationError;
import com.midaza.outlinelibrary.callback.OnLocationGetListener;
import com.midaza.outlinelibrary.callback.OnMapClickListener;
import com.midaza.outlinelibrary.callback.OnMapLoadingSucessListener;
import com.midaza.outlinelibrary.callback.OnMapReadyCallBack;
import com.midaza.outlinelibrary.callback.OnMapRedayListener;
import com.midaza.outlinelibrary.callback.OnMarkerClickListener;
import com.midaza.outlinelibrary.callback.OnQRScanClickerListener;
import com.midaza.outlinelibrary.callback.OnRoadRequestListener;
import com.midaza.outlinelibrary.callback.OnSwitchCheckedChangeListener;
import com.midaza.outlinelibrary.fragment.MapFragment;
import com.midaza.outlinelibrary.listerer.MapLayoutReadyListener;
import com.midaza.outlinelibrary.listerer.NavStateListener;
import com.midaza.outlinelibrary.listerer.SearchListener;
import com.midaza.outlinelibrary.marker.AddMarkerInfo;
import com.midaza.outlinelibrary.positionsdk.positioning.MidazaPositioning;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.ScanListener;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.FingerConfig;
import com.midaza.outlinelibrary.utils.HttpUtils;
import com.midaza.outlinelibrary.utils.MapInit;
import com.midaza.outlinelibrary.utils.PostionInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简述：地图初始界面
 */


public class MapLayout extends RelativeLayout implements OnBarCodeResultCallBack, OnFloorViewGetListener, OnMapReadyCallBack, OnMarkerClickListener,
        OnQRScanClickerListener, OnSwitchCheckedChangeListener, NavStateListener, ScanListener {


    /**
     * Receives the rolling window of recent floor ids, at most seven, on every beacon floor
     * reading; the list passed is the layout's own floorList, not a copy.
     */
    public interface FloorGetListener {
        void floorGet(ArrayList<String> btnNames);
    }

    /**
     * Static, so one listener serves every MapLayout; onMapReady calls it only when
     * MidazaPositioning.floorsIsGet is already true.
     */
    public static
    MapLayoutReadyListener mapLayoutReadyListener;

    /**
     * Shared by all instances: onMapReady sets it to true at its end, and changeFloord sets it
     * back to false after each floor request.
     */
    public static  boolean isReady = false;

    /**
     * Count from the most recent non-null beacon scan; it stays 0 until the first such scan
     * arrives.
     */
    private int beaconSize;

    /**
     * 获取蓝牙层动态添加回调
     */
    private OnFloorGetListener mOnFloorGetListener;
    /**
     * 楼层变化的回调
     */
    private FloorGetListener mFloorGetListener;
    /**
     * 地图显示成功的回调
     */
    private OnMapRedayListener mOnMapRedayListener;

    /**
     * Values for changeAlgorithm, which stores them in the static MapFragment.Algorithm rather
     * than on this instance, so the choice can be made before any layout exists.
     */
    public static final int ALGORITHM_FINGERPRINT = 1;
    public static final int ALGORITHM_TRIANGLE = 0;
    //算法切换
    public static void changeAlgorithm(int algorithm) {
        MapFragment.Algorithm = algorithm;
    }

    public static boolean isChange = false;

    public static void setOnRoadRequestListener(OnRoadRequestListener OnRoadRequestListener) {
        // Written to a static field of MapFragment, so it can be set before any layout or fragment
        // is created.
        MapFragment.mOnRoadRequestListener = OnRoadRequestListener;
    }


    /**
     * The single-tap handler reads this field at tap time, so replacing the listener takes effect
     * without reinstalling the handler; when the field is null, taps do nothing.
     */
    private OnMapClickListener mOnMapClickListener;

    /**
     * These three are kept so that showFragment can apply them to a fragment created after they
     * were set.
     */
    private OnMapLoadingSucessListener mOnMapLoadingSucessListener;
    private CurrentLocationGetListener mCurrentLocationGetListener;
    private OnFloorViewClickListener mFloorViewClickListener;

    public static void setMapLayoutReadyListener(MapLayoutReadyListener mapLayoutReadyListener) {
        MapLayout.mapLayoutReadyListener = mapLayoutReadyListener;
    }


    /**
     * Floor last shown; it stays null until the first showFragment, and that null is what makes
     * the call add the fragment instead of switching its floor.
     */
    private String lastFloorId;

    /**
     * Static because the static Search reads it; if it is null when the response arrives, the
     * result is dropped.
     */
    private static SearchListener mSearchListener;

    /***
     * 全局设置
     */

    public static void setStaticOnFloorGetListener(OnFloorGetListener listener) {
        // Goes straight to the BeaconPositioner singleton, unlike setOnFloorGetListener, whose
        // listener only hears the majority-voted floors from onFloorIdGetListener.
        com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner.getInstance().setFloorGetListener(listener);
    }

    public static void setOnLocationGetListener(OnLocationGetListener listener) {
        com.midaza.outlinelibrary.location.PositioningManager.getInstance().setLocationListener(listener);
    }

    /**
     * 添加提醒
     *
     * @param addMarkerInfo
     */
    public void addMark(AddMarkerInfo addMarkerInfo) {
        // Forwards to the fragment; mapFragment is created only by the first showFragment, so
        // marker calls need a floor to have been shown first.
        mapFragment.addMarker(addMarkerInfo);
    }

    /**
     * 移除所有提醒
     */
    public void removeMarker() {
        mapFragment.removeMarker();
    }

    /**
     * 根据经纬度添加自定义marker点
     *
     * @param x
     * @param y
     * @param floorId
     */

    public void addLocationMarker(double x, double y, String floorId) {
        mapFragment.addLocationMarker(x, y, floorId);
    }

    /**
     * 根据经纬度更新自定义marker点
     *
     * @param x
     * @param y
     * @param floorId
     */

    public void updateLocationMarker(double x, double y, String floorId) {
        mapFragment.updateLocationMarker(x, y, floorId);
    }

    private FragmentManager mFragmentManager;
    private MapFragment mapFragment;

    public void setDefult(float result) {
        mapFragment.setDefult(result);
    }

    /**
     * Builds the floor list from the values of MidazaPositioning.buidBeacons, dropping duplicates.
     * Names without a B come before names containing a B, and each group is ordered by its
     * trailing number. Example: values F2, B1, F10, F1, B2 give F1, F2, F10, B1, B2. When the map
     * is unset, the result is an empty list.
     */
    public ArrayList<String> getFloors() {
        ArrayList<String> floors = new ArrayList<>();
        if (MidazaPositioning.buidBeacons != null) {
            Iterator iter = MidazaPositioning.buidBeacons.keySet().iterator();

            while (iter.hasNext()) {
                String key = (String) iter.next();
                String floor = MidazaPositioning.buidBeacons.get(key);
                if (!floors.contains(floor)) {
                    floors.add(floor);
                }
            }
        }
        ArrayList<String> floors1 = new ArrayList<>();
        ArrayList<String> floors2 = new ArrayList<>();

        for (int i = 0; i < floors.size(); i++) {

            // A name with an uppercase B anywhere in it goes to the second group, which is
            // appended after the others.
            if (floors.get(i).contains("B")) {
                floors2.add(floors.get(i));

            } else {
                floors1.add(floors.get(i));

            }
        }
        floors.clear();
        Collections.sort(floors2, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareTrailingNumbers(o1, o2);
            }

            public int compareTrailingNumbers(String str1, String str2) {

                // The trailing digits are compared, parsed as an integer, so "F2" and "B2" tie on
                // 2 and "B10" comes after "B9". A name whose last character is not a digit makes
                // parseInt throw NumberFormatException.
                int x = str1.length() - 1;
                int y = str2.length() - 1;
                // x starts at the last character and moves left while the character before it is a
                // digit, so it ends on the first digit of the trailing run; for F12, x goes from 2
                // to 1 and the substring is 12, and for an all-digit name it reaches 0.
                while (x > 0 && Character.isDigit(str1.charAt(x - 1))) {
                    x--;
                }
                while (y > 0 && Character.isDigit(str2.charAt(y - 1))) {
                    y--;
                }
                String substring1 = str1.substring(x, str1.length());
                String substring2 = str2.substring(y, str2.length());
                // The difference of the two numbers sets the order: B2 against B10 gives 2 - 10 =
                // -8, so B2 sorts first.
                return Integer.parseInt(substring1) - Integer.parseInt(substring2);

            }
        });
        Collections.sort(floors1, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareTrailingNumbers(o1, o2);
            }

            // Same trailing-number comparison as the comparator above, applied to the group
            // without B.
            public int compareTrailingNumbers(String str1, String str2) {

                int x = str1.length() - 1;
                int y = str2.length() - 1;
                while (x > 0 && Character.isDigit(str1.charAt(x - 1))) {
                    x--;
                }
                while (y > 0 && Character.isDigit(str2.charAt(y - 1))) {
                    y--;
                }
                String substring1 = str1.substring(x, str1.length());
                String substring2 = str2.substring(y, str2.length());
                return Integer.parseInt(substring1) - Integer.parseInt(substring2);

            }
        });

        // Floors without B first, then the B group.
        floors.addAll(floors1);
        floors.addAll(floors2);
        return floors;
    }


    public int getBeaconSize() {
        return beaconSize;
    }


    /**
     * Changes only the floor marked as current in the map UI controller; unlike changeFloord, it
     * leaves lastFloorId and the fragment's floor alone, and it does nothing before the fragment
     * exists.
     */
    public void updaFloorView(String floorPrefix) {
        if (mapFragment != null) {
            mapFragment.getmMidaza().getMapUIController().updateCurrentFloor(floorPrefix);
        }
    }


    private Runnable mainRunnable;
    /**
     * Created while the layout is being constructed, so it is bound to the Looper of the
     * constructing thread, normally the UI thread.
     */
    private Handler mainHandler = new Handler();
    @Override
    public void floorViewGetListener() {
        mainRunnable = new Runnable() {
            @Override
            public void run() {
                mapFragment.addFloorView();
            }
        };
        mainHandler.post(mainRunnable);
    }

    private static final String SEARCH_URL = "https://search.indoor-maps.example/poi";

    /**
     * Each call starts a new thread that posts bdId, keyword and the types shop and area as a JSON
     * body via HttpUtils.post. A response equal to the string error is reported as 搜索失败, and
     * anything else is passed raw to sucess. Both callbacks arrive on that background thread, so
     * the listener has to move any UI work to the main thread itself.
     */
    public static void Search(final String key) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchBean mSearchBean = new SearchBean();
                mSearchBean.setBdId(FingerConfig.buildingId);
                mSearchBean.setKeyword(key);

                ArrayList<String> types = new ArrayList<>();
                types.add("shop");
                types.add("area");

                mSearchBean.setTypes(types);

                JSONObject searchObj = new JSONObject();

                try {
                    // bdId is read from the static FingerConfig.buildingId when the thread runs,
                    // not when Search is called.
                    searchObj.put("bdId", FingerConfig.buildingId);
                    searchObj.put("keyword", key);
                    JSONArray tyArray = new JSONArray();
                    tyArray.put("shop");
                    tyArray.put("area");
                    searchObj.put("types", tyArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                    mSearchListener.error(e.toString());
                }

                String post = HttpUtils.post(SEARCH_URL, searchObj.toString());
                if (mSearchListener != null) {
                    if (post.equals("error")) {
                        mSearchListener.error("搜索失败");
                    } else {
                        mSearchListener.sucess(post);
                    }
                }
            }
        }).start();
    }

    public static void setSearchListener(SearchListener searchListener) {

        mSearchListener = searchListener;

    }

    public MapLayout(@NonNull Context context) {
        this(context, null);

    }

    public MapLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private Context mContext;

    public MapLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The map engine and positioning start here, where the map is first needed.
        MapInit.init(mContext, PostionInit.type);
        // Inflated with attachToRoot true, so the children of view_maplayout are added directly
        // into this layout.
        LayoutInflater.from(mContext).inflate(R.layout.view_maplayout, this, true);

    }


    public static void setOnLocationError(OnLocationError onLocationError) {
        com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner.getInstance().setLocationErrorListener(onLocationError);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFragmentManager = ((AppCompatActivity) mContext).getSupportFragmentManager();


        com.midaza.outlinelibrary.positionsdk.positioning.engine.beacon.BeaconPositioner.getInstance().setScanListener(this);
        String floorId;
        // The starting floor id depends on PostionInit.type, the same value the constructor passed
        // to MapInit.init.
        switch (PostionInit.type) {
            case 0:
                floorId = "06EG02F05";
                break;
            case 1:
                floorId = "05NU02F01";
                break;
            default:
                return;
        }

        changeFloord(floorId);
    }

    /**
     * Majority floor from onFloorIdGetListener; it stays empty after the first reading, because
     * that reading is reported as-is without updating this field.
     */
    public String floordId = "";

    /**
     * Floor requested last through changeFloord; tap results are stamped with it.
     */
    private String currentSelectFloor = "";

    /**
     * 只显示一个楼层
     *
     * @param floorPrefix
     */
    public void changeFloord(String floorPrefix) {
        if (floorPrefix == null) {
            return;
        }
        currentSelectFloor = floorPrefix;
        showFragment(floorPrefix);
        isReady = false;
    }



    /**
     * Inverse spherical Web Mercator: x and y are metres on a sphere whose half circumference is
     * 20037508.34, and the result is {longitude, latitude} in degrees. Longitude scales linearly,
     * so x = 10018754.17 gives 90. Latitude is 2*atan(e^(y*PI/20037508.34)) - PI/2 in radians, so
     * y = 0 gives 0. Returns null when there is no current coordinate.
     */
    public double[] getLatitudeAndLongitude() {

        if (getCurrentCoordinate() == null) return null;
        return new double[]{mapFragment.getCurrentCoordinate().x / 20037508.34 * 180,
                (2 * Math.atan(Math.exp(mapFragment.getCurrentCoordinate().y / 20037508.34 * 180 * Math.PI / 180)) - Math.PI / 2) * (180 / Math.PI)
        };
    }

    /**
     * 墨卡托转经纬度
     *
     * @return
     */
    public double[] mercator2LatitudeAndLongitude() {

        // Same conversion as getLatitudeAndLongitude, reading the coordinate through
        // getCurrentCoordinate.
        if (getCurrentCoordinate() == null) return null;
        return new double[]{getCurrentCoordinate().x / 20037508.34 * 180,
                (2 * Math.atan(Math.exp(
                getCurrentCoordinate().y / 20037508.34 * 180 * Math.PI / 180)) - Math.PI / 2) * (180 / Math.PI)};
    }

    /**
     * Delegates to the fragment, so a floor must have been shown first.
     */
    public Coordinate getCurrentCoordinate() {

        return mapFragment.getCurrentCoordinate();

    }

    /**
     * 显示每层
     *
     * @param floor 楼层
     */
    public void showFragment(String floor) {
        if (lastFloorId != null) {
            if (floor.equals(lastFloorId)) {
                return;
            }
        }

        MidazaPositioning.get().updateFloorId(floor);

        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        if (mapFragment == null) {
            mapFragment = new MapFragment();

            init(mapFragment);
        }
        BeaconPositioner.keepPreviousBeacons = true;

        if (mFloorViewClickListener != null) {
            mapFragment.setOnFloorViewClickListener(mFloorViewClickListener);
        }
        if (mOnMapLoadingSucessListener != null) {
            mapFragment.setOnMapLoadingSucessListener(mOnMapLoadingSucessListener);
        }
        if (mCurrentLocationGetListener != null) {
            mapFragment.setCurrentLocationGetListener(mCurrentLocationGetListener);
        }
        //监听点击事件

        if (mOnMapClickListener != null) {
            // Same handler as the one built in setOnMapClickListener; this copy covers a listener
            // set before the fragment existed.
            mapFragment.setOnSingleTapListener(new OnSingleTapListener() {

                @Override
                public void onSingleTap(MapView mapView, float x, float y) {

                    // The tap's screen pixels become a world coordinate. A point outside the map
                    // reports 该点不在地图内 and no bean. A point inside gets the current floor, the
                    // world x and y, and the name of the features found there, or an empty name
                    // when there are none.
                    Coordinate coordinate = mapView.screenCoordinate2WorldCoordinate(x, y);


                    boolean coordinateInMapScope = mapFragment.inTheMap(coordinate.x, coordinate.y);

                    List<Feature> features = mapFragment.getmMapView().searchFeaturesByWorldCoordinate(coordinate);
                    ClickPositionInfoBean mClickInfo = new ClickPositionInfoBean();
                    if (mOnMapClickListener != null) {

                        if (coordinateInMapScope) {
                            mClickInfo.setFloorId(currentSelectFloor);
                            mClickInfo.setX(coordinate.x);
                            mClickInfo.setY(coordinate.y);
                            if (features == null || features.size() == 0) {
                                mClickInfo.setName("");
                            } else {
                                try {

                                    // If the name lookup throws, error is reported and the bean is
                                    // still delivered below, without a name.
                                    mClickInfo.setName(mapFragment.getPositionInfo(features).getName());


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mOnMapClickListener.error("获取名字失败");
                                }
                            }

                            mOnMapClickListener.mapClickListener(mClickInfo);
                        } else {
                            mOnMapClickListener.error("该点不在地图内");
                        }
                    }
                }
            });
        }

        if (lastFloorId == null) {
            mFragmentTransaction.add(R.id.map_shichen, mapFragment, floor).commitAllowingStateLoss();

        } else {
            mapFragment.chanFloor(floor);
        }

        // Recorded only after the add or switch, so the early return above compares against the
        // floor requested last.
        lastFloorId = floor;
    }

    /**
     * Stores the listener for a fragment created later and applies it at once if the fragment
     * already exists; setOnCurrentLocationListener and setOnMapLoadingSucessListener follow the
     * same pattern.
     */
    public void setFloorViewClickListener(OnFloorViewClickListener floorViewClickListener) {
        mFloorViewClickListener = floorViewClickListener;
        if (mapFragment != null) {
            mapFragment.setOnFloorViewClickListener(mFloorViewClickListener);
        }
    }


    public void setOnCurrentLocationListener(CurrentLocationGetListener currentLocationListener) {
        mCurrentLocationGetListener = currentLocationListener;
        if (mapFragment != null) {
            mapFragment.setCurrentLocationGetListener(mCurrentLocationGetListener);
        }
    }

    /**
     * Receives the floors chosen by onFloorIdGetListener: the first reading as-is, and later ones
     * by majority over the last seven.
     */
    public void setOnFloorGetListener(OnFloorGetListener floorGetListener) {
        mOnFloorGetListener = floorGetListener;
    }

    /**
     * Stores the listener and, if the fragment exists, installs the tap handler now; otherwise the
     * next showFragment installs it.
     */
    public void setOnMapClickListener(OnMapClickListener mapClickListener) {
        mOnMapClickListener = mapClickListener;
        if (mapFragment != null) {
            mapFragment.setOnSingleTapListener(new OnSingleTapListener() {
                @Override
                public void onSingleTap(MapView mapView, float x, float y) {

                    Coordinate coordinate = mapView.screenCoordinate2WorldCoordinate(x, y);


                    boolean coordinateInMapScope = mapFragment.inTheMap(coordinate.x, coordinate.y);

                    List<Feature> features = mapFragment.getmMapView().searchFeaturesByWorldCoordinate(coordinate);
                    ClickPositionInfoBean mClickInfo = new ClickPositionInfoBean();
                    if (mOnMapClickListener != null) {

                        if (coordinateInMapScope) {
                            mClickInfo.setFloorId(currentSelectFloor);
                            mClickInfo.setX(coordinate.x);
                            mClickInfo.setY(coordinate.y);
                            if (features == null || features.size() == 0) {
                                mClickInfo.setName("");
                            } else {

                                try {
                                    mClickInfo.setName(mapFragment.getPositionInfo(features).getName());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mOnMapClickListener.error("获取名字失败");

                                }

                            }

                            mOnMapClickListener.mapClickListener(mClickInfo);
                        } else {
                            mOnMapClickListener.error("该点不在地图内");
                        }
                    }
                }
            });
        }
    }

    public void setOnMapLoadingSucessListener(OnMapLoadingSucessListener mapLoadingSucessListener) {
        mOnMapLoadingSucessListener = mapLoadingSucessListener;
        if (mapFragment != null) {
            mapFragment.setOnMapLoadingSucessListener(mOnMapLoadingSucessListener);
        }
    }

    /**
     * Registers this layout as the fragment's receiver for marker, navigation, readiness, QR,
     * barcode, switch and floor-view callbacks; it runs once, when showFragment creates the
     * fragment.
     */
    private void init(MapFragment mapFragment) {
        mapFragment.setOnMarkerClickListener(this);
        //导航状态改变的回调
        mapFragment.setNavStateListener(this);
        //地图是否ready回调
        mapFragment.setmOnMapReadyCallBack(this);
        //setmOnQRScaner
        mapFragment.setmOnQRScanClickerListener(this);
        //onBarcodeResult
        mapFragment.setOnBarCodeResultCallBack(this);

        mapFragment.setOnSwitchCheckedChangeListener(this);

        //动态获取楼层回调
        mapFragment.setOnFloorViewGetListener(this);
    }

    /**
     * Navigation inputs; onMapReady sets each to an empty JSON object before startNavigation.
     */
    private String mDestinationJson = "";
    private String mInstantJson = "";
    private String mRecommendJson = "";

    /**
     * Barcode results from the fragment arrive here and are ignored.
     */
    @Override
    public void onBarCodeResult(String code, int type, double[] point) {

    }

    private String data = "{\"departmentId\":\"95\",\"floorId\":\"\",\"goodsId\":\"4\",\"itemId\":\"980084044\",\"level\":\"\",\"mapShelfId\":\"Aisle D16\",\"maxQuantity\":0,\"name\":\"Macbook Pro\",\"price\":180.0,\"restrictionType\":\"NONE\",\"rowFlag\":\"\",\"savingsAmount\":1,\"savingsDescription\":\" \",\"thumbnailUrl\":\"https://img14.shop-images.example/n0/jfs/t1/15445/5/2946/178160/5c2325f9Ee9236ae9/6c2a5e9f2d14489a.jpg\",\"type\":\"NORMAL\",\"unitPrice\":6.98,\"unitQuantity\":0,\"unitType\":\"EA\",\"updateTime\":\"2019-05-06T07:48:18.000+0000\",\"x\":1.3509319858548E7,\"y\":3653467.111707}";


    /**
     * Runs when the fragment reports the map is ready. It starts navigation with empty JSON
     * inputs, the int argument 0 and a list holding one blank NaviBean, marks the fragment as
     * in-club, registers this layout for beacon scans again, then sets isReady.
     * mapLayoutReadyListener fires only if MidazaPositioning.floorsIsGet is true, while
     * mOnMapRedayListener fires on every call.
     */
    @Override
    public void onMapReady() {

        ArrayList<NaviBean> list = new ArrayList<NaviBean>();
        NaviBean naviBean = new NaviBean();
        list.add(naviBean);
        mRecommendJson = "{}";
        mInstantJson = "{}";
        mDestinationJson ="{}";
    	mapFragment.startNavigation(mRecommendJson, mInstantJson, mDestinationJson, 0, list);
        mapFragment.setIsInClub(true);

        //设置扫描监听
        BeaconPositioner.getInstance().setScanListener(this);

        isReady = true;
        if (MidazaPositioning.floorsIsGet) {
            if (mapLayoutReadyListener != null) {
                mapLayoutReadyListener.sucess();
            }
        }


        if (mOnMapRedayListener != null) {
            mOnMapRedayListener.mapReday();
        }
    }

    /**
     * The floor this layout last displayed, whereas getCurrentFloor returns the floor the beacon
     * positioner reports; the two can differ.
     */
    public String getLastFloorId() {
        return lastFloorId;
    }

    public String getCurrentFloor() {
        return BeaconPositioner.getInstance().floorId;
    }

    /**
     * These accessors forward to the fragment, so they work only after a floor has been shown.
     */
    public ListView getFloorView() {
            return mapFragment.getFloorView();
    }

    public FrameLayout getMap() {
        return mapFragment.getmMidaza();
    }

    public FrameLayout getGroup() {
            return mapFragment.getGroup();
    }

    public void notifyFloorView() {
        mapFragment.notifyFloorView();
    }

    /**
     * QR scan clicks registered in init are ignored.
     */
    @Override
    public void onQRScanClicker() {

    }

    private ArrayList<String> floorList = new ArrayList<>();
    private ArrayList<String> getList = new ArrayList<>();

    /**
     * Smooths beacon floor readings: floorList keeps at most the last seven ids, dropping the
     * oldest first. The first reading is reported straight away. Each later one is added, and the
     * id occurring most often in the window is reported and stored in floordId. Example: the
     * window F1, F1, F2 gives counts F1 = 2 and F2 = 1, so F1 is reported even though F2 came
     * last.
     */
    @Override
    public void onFloorIdGetListener(String floorId) {
        // Removing before adding keeps the list at seven entries at most.
        if (getList.size() >= 7) {
            getList.remove(0);
        }
        getList.add(floorId);
        if (floorList.size() == 0) {
            floorList.add(floorId);
            if (mOnFloorGetListener != null) {
                mOnFloorGetListener.floorGetListener(floorId);
            }
        } else {
            if (floorList.size() >= 7) {
                floorList.remove(0);
            }
            floorList.add(floorId);
            //统计最近几次的楼层，取出现次数最多的楼层
            HashMap<String, Integer> floorCounts = new HashMap<>();
            for (int i = 0; i < floorList.size(); i++) {
                Integer count = floorCounts.get(floorList.get(i));
                floorCounts.put(floorList.get(i), count == null ? 1 : count + 1);
            }
            // A tie goes to whichever key the HashMap yields first, since only a strictly larger
            // count replaces the current pick, and that order is not insertion order.
            int maxCount = 0;
            String mostFloor = null;
            for (String key : floorCounts.keySet()) {
                Integer count = floorCounts.get(key);
                if (count > maxCount) {
                    maxCount = count;
                    mostFloor = key;
                }
            }
            floordId = mostFloor;
            if (mOnFloorGetListener != null) {
                mOnFloorGetListener.floorGetListener(mostFloor);
            }
        }
        // Called for every reading, including the first, with the live window.
        if (mFloorGetListener != null) {
            mFloorGetListener.floorGet(floorList);
        }
    }

    /**
     * A null scan leaves the previous count in place.
     */
    @Override
    public void onBeaconScanListener(ArrayList<BeaconInfo2> beaconInfo) {
        if (beaconInfo != null) {
            beaconSize = beaconInfo.size();
        }
    }

    /**
     * Navigation state callbacks from the fragment are ignored.
     */
    @Override
    public void navStart() {

    }

    @Override
    public void navReach() {

    }

    @Override
    public void navClickEnd() {

    }

    /**
     * These forward the host's lifecycle calls to the fragment; until the first floor is shown
     * there is no fragment, and they do nothing.
     */
    public void onResume() {
        if (mapFragment != null) {
            mapFragment.onResume();
        }
    }

    public void onStart() {
        if (mapFragment != null) {
            mapFragment.onStart();
        }
    }

    public void onDestroy() {
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
    }

    public void onPause() {
        if (mapFragment != null) {
            mapFragment.onPause();
        }
    }

    public void onStop() {
        if (mapFragment != null) {
            mapFragment.onStop();
        }
    }

    /**
     * Switch changes from the fragment, registered in init, are ignored.
     */
    @Override
    public void onCheckedChanged(boolean isChecked) {

    }

    /**
     * Animates the camera to (longitude, latitude) at the given zoom, passing both values into a
     * Coordinate with no Mercator conversion; it is skipped when the map view is unavailable.
     */
    public void setMapCamerConfig(double longitude, double latitude, int zoom) {

        Coordinate mp = new Coordinate(longitude, latitude);
        if (mapFragment.getmMapView() != null) {
            mapFragment.getmMapView().animateCamera(CameraUpdateFactory.newTargetZoom(mp, zoom));
        }
    }


    public void setmOnMapRedayListener(OnMapRedayListener mOnMapRedayListener) {
        this.mOnMapRedayListener = mOnMapRedayListener;
    }

    /**
     * Listener for the raw seven-entry window passed on each reading in onFloorIdGetListener.
     */
    public void setmFloorGetListener(FloorGetListener mFloorGetListener) {
        this.mFloorGetListener = mFloorGetListener;
    }

    /**
     * Arrives through one of the implemented callback interfaces and is ignored.
     */
    @Override
    public void addToChartBtnClick(String productName, int productNumber, double[] point ) {

    }

}
