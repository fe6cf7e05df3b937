/*
 * Builds the home screen: a banner carousel, image tiles, a map centred on the device location,
 * and pull-to-refresh. After the view exists, onViewCreated wires clicks and touch handling,
 * prepares the map and refresh control, then asks for storage and location permissions. Only the
 * success handler starts the first home fetch, hands this fragment to MapUtile as the location
 * listener, and may prompt for GPS. The parsed HomePageBean is kept in a field that feeds the
 * banner, the tile images and the keyword lookup behind tile clicks. MapView lifecycle calls are
 * forwarded from the fragment's own callbacks.
 */
package com.garretix.waicproject.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.bean.HomePageBean;
import com.garretix.waicproject.permission.PermissionDenied;
import com.garretix.waicproject.permission.PermissionHelper;
import com.garretix.waicproject.permission.PermissionPermanentDenied;
import com.garretix.waicproject.permission.PermissionSucceed;
import com.garretix.waicproject.tools.GpsUtil;
import com.garretix.waicproject.tools.MapUtile;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.view.activity.ARHistoryListActivity;
import com.garretix.waicproject.view.activity.ARXunBaoActivity;
import com.garretix.waicproject.view.activity.BaseActivity;
import com.garretix.waicproject.view.activity.MainActivity;
import com.garretix.waicproject.view.activity.SubmoduleActivity;
import com.garretix.waicproject.view.activity.SubmoduleDetailesActivity;
import com.garretix.waicproject.view.custom.banner.BannerImpAdapter;
import com.garretix.waicproject.view.custom.banner.BannerIndicator;
import com.garretix.waicproject.view.custom.banner.BannerView;
import com.garretix.waicproject.view.weight.CustomRoundAngleImageView;
import com.garretix.waicproject.view.weight.MapContainer;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.List;

import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;

public class HomePageFragment extends BaseFragment implements AMapLocationListener ,View.OnClickListener, View.OnTouchListener{
    private BannerView bannerView;
    private BannerIndicator bannerIndicator;
    private List<String> list = null;
    private CustomRoundAngleImageView mIvXunBao;
    private ImageView mARCaiPing;
    private ImageView mARGuanGuang;
    private HomePageBean homePageBean;
    private List<HomePageBean.DataBean.BannerDataBean> banner_data;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MapView mapView;
    private AMap aMap;
    private AMapLocation aMapLocation;
    /**
     * Stays true until the first successful fix, so the camera is zoomed and centred once and
     * later fixes leave the user's panning alone.
     */
    private boolean isFirstLoc = true;
    private double currentLatitude;
    private double currentLongitude;
    private double lastLatitude;
    private double lastLongitude;
    private final int PERMISSION_CODE = 1;
    private CustomRoundAngleImageView ivHistory;
    //声明定位客户端
    private AMapLocationClient mlocationClient;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Home uses dark status-bar text; onHiddenChanged applies it again whenever the fragment
        // is shown.
        if(getImmersionBar()!=null) {
            getImmersionBar().statusBarDarkFont(true).init();
        }
        View view = inflater.inflate(R.layout.fragment_home_page,container,false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bannerView = view.findViewById(R.id.banner_view);
        bannerIndicator =view. findViewById(R.id.banner_indicator);
        mIvXunBao = view.findViewById(R.id.iv_xunbao);
        mIvXunBao.setOnClickListener(this);
        mARCaiPing = view.findViewById(R.id.m_ar_caiping);
        mARCaiPing.setOnClickListener(this);
        mARGuanGuang = view.findViewById(R.id.m_ar_guanguang);
        mARGuanGuang.setOnClickListener(this);
        ScrollView scrollView = view.findViewById(R.id.scroll_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        //在轮播图几面禁用隐藏 swipeRefreshLayout
        bannerView.setSwipeRefreshLayout(swipeRefreshLayout);
        // Because onTouch always returns true, touches on the banner view are consumed by this
        // listener and never reach the view's own onTouchEvent.
        bannerView.setOnTouchListener(this);
        ivHistory = view.findViewById(R.id.iv_arhistory);
        ivHistory.setOnClickListener(this);
        // This local MapContainer is separate from the mapView field. It only receives the scroll
        // view and refresh layout, while initMapLayout assigns the field to the MapView with id
        // map.
        final MapContainer mapView = view.findViewById(R.id.rl_map);
        mapView.setScrollView(scrollView);//将ScrollView 传递进去
        mapView.setSwipeRefreshLayout(swipeRefreshLayout);//将下拉刷新传递进去
        view.findViewById(R.id.iv_start_ar_navi).setOnClickListener(this);
        // Must run before requestPermission, because onPermissionSuccess passes aMap to MapUtile
        // and aMap is only set here.
        initMapLayout(view,savedInstanceState);
        setRefresh();
        requestPermission();
    }

    private void setRefresh(){
        // Starts with no spinner showing; every requestMessage callback path also resets it to
        // false.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light);
        // 设置背景
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull re-fetches the same endpoint used after permissions succeed, replacing
                // homePageBean and refreshing the tiles.
                requestMessage("https://ai.service.example/api.php/support/home");
            }
        });
    }
    private void requestPermission() {
        // All four permissions share PERMISSION_CODE. PermissionHelper later calls whichever
        // annotated handler below matches the outcome for that code.
        PermissionHelper.with(this)
                .requestCode(PERMISSION_CODE)
                .requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PermissionHelper. The annotated handlers below are keyed to
        // PERMISSION_CODE.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionDenied(requestCode = PERMISSION_CODE)
    private void onPermissionDenied() {
        // Only shows a toast. Nothing is fetched and location never starts, so the screen keeps
        // its layout images until a pull-to-refresh.
        Toast.makeText(getActivity(), "您拒绝了开启权限,可去设置界面打开", Toast.LENGTH_SHORT).show();
    }

    @PermissionPermanentDenied(requestCode = PERMISSION_CODE)
    private void onPermissionPermanentDenied() {
        Toast.makeText(getActivity(), "您选择了永久拒绝,可在设置界面重新打开", Toast.LENGTH_SHORT).show();
    }

    @PermissionSucceed(requestCode = PERMISSION_CODE)
    private void onPermissionSuccess() {
        // Order here: fetch home data, ask the host to check for updates, then start location with
        // this fragment as listener. The casts require the host to be a MainActivity.
        requestMessage("https://ai.service.example/api.php/support/home");
        ((MainActivity)getActivity()).selectShordUpdate();
        MapUtile.getInstance().initMapLocation(getActivity(),this,aMap);
        // When GpsUtil reports GPS off, the host BaseActivity shows its dialog for turning it on.
        // The location request has already been made either way.
        if(!GpsUtil.isOPen(getActivity())){
            ((BaseActivity) getActivity()).showOpenGpsDialog();
        }
    }

    private void requestMessage(String url){
       // The request is tagged with its own URL, and that URL is added to the host BaseActivity's
       // urlTags, so the host holds the tags of requests this screen made.
       GetRequest getRequest = OkGo.get(url).tag(url);
        ((BaseActivity)getActivity()).urlTags.add(url);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json =  response.body();
                Log.d("appnet","json="+json);
                Gson gson = new Gson();
                // Each response replaces homePageBean, so gotoDetails always searches the most
                // recently parsed data.
                homePageBean =  gson.fromJson(json, HomePageBean.class);
                // Only code 200 updates the UI. Any other code shows the server's msg, and 40002
                // also clears the stored user info.
                if(homePageBean.getCode()==200){
                    banner_data = homePageBean.getData().getBanner_data();
                    // A running carousel is not rebuilt on refresh. Its adapter reads the
                    // banner_data field on each getView and getCount, so it sees the new list
                    // without a new adapter.
                    if(!bannerView.isRuning()){
                       initBanner();
                    }
                    // Only the first ads_data entry is used, loaded into the xunbao tile. The
                    // placeholder and error images are that tile's bundled default.
                    if(homePageBean.getData()!=null&&homePageBean.getData().getAds_data()!=null&&homePageBean.getData().getAds_data().size()>0){
                        Glide.with(getActivity()).load(homePageBean.getData().getAds_data().get(0).getImage_url()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop()))
                                .apply(new RequestOptions().error(R.mipmap.arxunbao_home))
                                .apply(new RequestOptions().placeholder(R.mipmap.arxunbao_home)).into(mIvXunBao);
                    }
                    // nav_data entry 0 fills the caiping tile and entry 1 the guanguang tile. With
                    // a one-item list, the guanguang tile keeps its layout image.
                    if(homePageBean.getData()!=null&&homePageBean.getData().getNav_data()!=null&&homePageBean.getData().getNav_data().size()>0){
                        Glide.with(getActivity()).load(homePageBean.getData().getNav_data().get(0).getImage_url()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop()))
                                .apply(new RequestOptions().error(R.mipmap.arcaoping))
                                .apply(new RequestOptions().placeholder(R.mipmap.arcaoping)).into(mARCaiPing);


                        if(homePageBean.getData().getNav_data().size()>1){
                            Glide.with(getActivity()).load(homePageBean.getData().getNav_data().get(1).getImage_url()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop()))
                                    .apply(new RequestOptions().error(R.mipmap.arguanguang))
                                    .apply(new RequestOptions().placeholder(R.mipmap.arguanguang)).into(mARGuanGuang);
                        }
                    }
                    // The history tile is shown with the first scene_data image only when
                    // scene_data has entries; otherwise it is removed from layout with GONE.
                    if(homePageBean.getData()!=null&&homePageBean.getData().getScene_data()!=null&&homePageBean.getData().getScene_data().size()>0){
                        ivHistory.setVisibility(View.VISIBLE);
                        Glide.with(getActivity()).load(homePageBean.getData().getScene_data().get(0).getImage_url()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop()))
                                .apply(new RequestOptions().error(R.mipmap.arhistory))
                                .apply(new RequestOptions().placeholder(R.mipmap.arhistory)).into(ivHistory);
                    }else{
                        ivHistory.setVisibility(View.GONE);
                    }
                    swipeRefreshLayout.setRefreshing(false);
                }else{
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(),homePageBean.getMsg(),Toast.LENGTH_SHORT).show();
                    if(homePageBean.getCode()==40002){
                        SPUtile.getInstence(getActivity()).clearUserInfo(getActivity());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Passes the error body to the host when one is present, else the exception
                // message. The spinner is stopped afterwards in both cases.
                if(response!=null&&!TextUtils.isEmpty(response.body())){
                    String errorJson = response.body().toString();
                    ((BaseActivity)getActivity()).netError(errorJson);
                }else{
                    ((BaseActivity)getActivity()).netError(response.getException().getMessage());
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * MapView needs onCreate with the saved state before getMap returns a usable map. aMap is
     * fetched only if not already set.
     */
    private void initMapLayout(View view,Bundle savedInstanceState) {
        mapView = view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView has no lifecycle of its own. These overrides forward resume, pause, save and
        // destroy so the map renders and frees resources with the fragment.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Location client teardown is guarded by a null check, since this fragment only destroys
        // the client when the field holds one.
        if(mapView!=null) {
            mapView.onDestroy();
        }
        if(mlocationClient!=null){
            mlocationClient.onDestroy();
        }
    }

    public void initBanner() {
        // Needs a non-empty banner_data. Called from requestMessage only when the carousel is not
        // already looping.
        if(bannerView!=null&&banner_data != null&&banner_data.size()>0){
            bannerView.setAdapter(new BannerImpAdapter() {
                @Override
                public View getView(final int position, View view) {
                    ImageView iv;
                    // A recycled view passed in by the banner is reused as an ImageView; a new
                    // full-size one is made only when none is given.
                    if (null == view) {
                        iv = new ImageView(getActivity());
                        iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
                    } else {
                        iv = (ImageView) view;
                    }
                    // The listener is set again on every bind, so a reused view opens the item at
                    // its current position. For example, binding at position 2 opens
                    // banner_data.get(2).
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startBannerDetaileActivity(banner_data.get(position));
                        }
                    });
                    Glide.with(getActivity()).load(banner_data.get(position).getImage_url()).apply(new RequestOptions().placeholder(R.mipmap.banner).error(R.mipmap.banner).diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop())).into(iv);
                    return iv;
                }

                @Override
                public int getCount() {
                    return banner_data.size();
                }
            },bannerIndicator);
            // Guards against starting a second looper if the banner is already running.
            if(!bannerView.isRuning()){
                bannerView.startLooper();
            }

        }
    }

    private void startBannerDetaileActivity(  HomePageBean.DataBean.BannerDataBean bannerDataBean){
        // assort 1 opens SubmoduleActivity and assort 0 opens SubmoduleDetailesActivity, both with
        // the guid and title extras. Any other value opens nothing.
        if(bannerDataBean.getAssort() == 1){
            Intent intent = new Intent(getActivity(), SubmoduleActivity.class);
            intent.putExtra("guid",bannerDataBean.getRef_guid());
            intent.putExtra("title",bannerDataBean.getTitle());
            startActivity(intent);

        } else if(bannerDataBean.getAssort() == 0){
            Intent intent = new Intent(getActivity(), SubmoduleDetailesActivity.class);
            intent.putExtra("guid",bannerDataBean.getRef_guid());
            intent.putExtra("title",bannerDataBean.getTitle());
            startActivity(intent);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("devlog","HomePageFragment setUserVisibleHint isVisibleToUser="+isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible: the status-bar style is reapplied because the activity-wide
        // bar may have been changed while another fragment was shown.
        if(!hidden&&getImmersionBar()!=null){
            getImmersionBar().statusBarDarkFont(true).init();
        }
        Log.d("devlog","HomePageFragment onHiddenChanged hidden="+hidden);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Error code 0 means a valid fix. Every valid fix updates the current coordinates, and
            // only the first one also moves the camera to zoom 15 and records the last
            // coordinates.
            if (amapLocation.getErrorCode() == 0) {
                aMapLocation = amapLocation;
                currentLatitude = amapLocation.getLatitude();
                currentLongitude = amapLocation.getLongitude();
                if(isFirstLoc){
                    {
                        //移动地图,改变缩放倍数
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                        //将地图移动到定位点
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(currentLatitude, currentLongitude)));
                        isFirstLoc =false;
                        lastLatitude = currentLatitude;
                        lastLongitude = currentLongitude;
                    }
                }

            } else {
                //记录错误码
                Log.e("devlog-getErrorCode",amapLocation.getErrorCode()+"");
            }
        } else {
            Log.e("devlog-amapLocation","为空");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_xunbao:
               // The xunbao activity opens only for a logged-in user per SPUtile; otherwise the
               // host shows its login prompt.
               if(SPUtile.getInstence(getActivity()).isLogin()){
                   Intent intent = new Intent(getActivity(),ARXunBaoActivity.class);
                   startActivity(intent);
               }else{
                   ((BaseActivity)getActivity()).showTipsUserLogin();
               }
                break;
            case R.id.m_ar_caiping:
                // Tiles are matched by a title keyword, not by position, so the caiping tile opens
                // whichever nav entry's title contains that word.
                gotoDetails("菜品");
                break;
            case R.id.m_ar_guanguang:
                gotoDetails("观光");
                break;
            case R.id.iv_start_ar_navi:
                Intent intent = new Intent(getActivity(), IndoorHomeActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_arhistory:
                Intent intent2 = new Intent(getActivity(), ARHistoryListActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Scans nav_data from the latest response and starts SubmoduleDetailesActivity for every entry
     * whose title contains the keyword, so two matches open two screens. Before any response is
     * parsed, homePageBean is null and the click does nothing.
     */
    private void gotoDetails(String title){
        if(homePageBean!=null){
            if(homePageBean.getData()!=null){
                if(homePageBean.getData().getNav_data()!=null&&homePageBean.getData().getNav_data().size()>0){
                    for(HomePageBean.DataBean.NavDataBean navData :homePageBean.getData().getNav_data()){
                        if(navData!=null&&navData.getTitle().contains(title)){
                            Intent intent = new Intent(getActivity(), SubmoduleDetailesActivity.class);
                            intent.putExtra("guid",navData.getRef_guid());
                            intent.putExtra("title",navData.getTitle());
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on the banner view.
        return true;
    }

}
