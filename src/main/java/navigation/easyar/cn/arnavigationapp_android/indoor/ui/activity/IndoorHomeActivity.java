/*
 * Shows an indoor map on which the user picks a destination, by tapping the map, through the
 * search screen or as a point handed in by startIndoorHomeActivity, and then opens the guidance
 * screen from the user's located position. Most work is driven by the MapLayout callbacks set in
 * initMap. Each floor load reruns the load listener, which handles at most one pending item per
 * load: a handed-in destination, a navigation start (startNavi) or a marker (needAddMarker). Those
 * flags must therefore be set before changeFloor is called. currentFloorId tracks the floor being
 * shown, while positionHolder holds the located floor and point fed by the location and floor
 * listeners. A 20-second beacon check, started once permissions and Bluetooth pass, shows a
 * no-signal dialog if no beacons were seen.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garretix.navi.PointD;
import cn.garretix.navi.util.IndoorMapUtil;
import cn.garretix.navi.util.LogUtil;

import com.garretix.waicproject.R;
import com.midaza.outlinelibrary.bean.ClickPositionInfoBean;
import com.midaza.outlinelibrary.callback.OnFloorViewClickListener;
import com.midaza.outlinelibrary.callback.OnLocationError;
import com.midaza.outlinelibrary.callback.OnMapClickListener;
import com.midaza.outlinelibrary.callback.OnMapLoadingSucessListener;
import com.midaza.outlinelibrary.marker.AddMarkerInfo;
import com.midaza.outlinelibrary.view.MapLayout;

import navigation.easyar.cn.arnavigationapp_android.common.bean.IndoorNaviStartEndInfo;
import navigation.easyar.cn.arnavigationapp_android.common.ui.activity.BaseActivity;
import navigation.easyar.cn.arnavigationapp_android.common.util.CommonUtil;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.fragment.IndoorNaviFragment;

public class IndoorHomeActivity extends BaseActivity implements View.OnClickListener {
    public final static String TAG = "IndoorHomeActivity";
    /**
     * Static so the starter can set it before the instance exists; initData reads the extras only
     * while it is true, and the first map load clears it after placing the handed-in destination.
     */
    static boolean receiveData = false;
    public static int routeMode = 4;
    /**
     * One request code serves both the search screen and the guidance screen, so onActivityResult
     * tells them apart by result code alone.
     */
    private final int REQUEST_CODE = 110;
    private ListView floorView;
    private MapLayout midaza;
    private ImageView arNaviImageView;
    private ImageView myLocationImageView;
    private RelativeLayout goHereLayout;
    private TextView positionNameTextView, floorNumTextView;
    private LinearLayout confirmStartPointLayout;
    private TextView destPointTextView;
    private Bitmap bitmap;
    private AddMarkerInfo destMarker;
    /**
     * Holds the destination and, once guidance starts, the start point; the search and guidance
     * screens each return an object that replaces it as a whole.
     */
    IndoorNaviStartEndInfo naviStartEndInfo = new IndoorNaviStartEndInfo();

    /**
     * Sets receiveData before starting, so the new instance's initData reads the three extras and
     * its first map load shows the destination; the extra keys are string resources looked up the
     * same way on both sides.
     */
    public static void startIndoorHomeActivity(Context context, PointD endPoint, String floorID, String name) {
        receiveData = true;
        Intent intent = new Intent(context, IndoorHomeActivity.class);
        intent.putExtra(context.getString(R.string.end), endPoint);
        intent.putExtra(context.getString(R.string.floor), floorID);
        intent.putExtra(context.getString(R.string.name), name);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoorhome_layout);
        // Order matters: configEndInfo in initData writes to views found by initView, and the load
        // callback from initMap reads the naviStartEndInfo that initData fills.
        initView();
        initData();
        initMap();
    }

    private void initView() {
        findViewById(R.id.search_CardView).setOnClickListener(this);
        goHereLayout = findViewById(R.id.goHere_Layout);
        positionNameTextView = findViewById(R.id.positionName_TextView);
        floorNumTextView = findViewById(R.id.floorNum_TextView);
        arNaviImageView = findViewById(R.id.arNavi_ImageView);
        arNaviImageView.setOnClickListener(this);
        confirmStartPointLayout = findViewById(R.id.confirmStartPoint_Layout);
        destPointTextView = findViewById(R.id.destPoint_TextView);
        findViewById(R.id.back_ImageView).setOnClickListener(this);
        findViewById(R.id.quitNavi_TextView).setOnClickListener(this);
        findViewById(R.id.continueNavi_TextView).setOnClickListener(this);
        myLocationImageView = findViewById(R.id.myLocation_ImageView);
        myLocationImageView.setOnClickListener(this);
        midaza = findViewById(R.id.midaza);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initMap() {
        LogUtil.e(TAG, "showLoadingDialog");
        // This dialog is hidden by the floor listener or by the beacon check.
        showLoadingDialog(getString(R.string.mapisloading));
        midaza.setOnMapLoadingSucessListener(new OnMapLoadingSucessListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void mapLoadingSucessListener(double x, double y, String floor) {
                // Runs after each floor load, first at startup and again after every changeFloor;
                // x and y come from the map and are used only to centre the camera in the plain
                // case.
                LogUtil.e(TAG, "mapLoadingSucessListener");
                // Only the first floor from positioning hides this dialog, and positioning reports
                // a floor again only when it changes, so it is shown only until the user is located.
                if (!firstLocateSuccess) showLoadingDialog(getString(R.string.locating));
                // Set here as well as in changeFloor, so the startup load, which no changeFloor
                // began, also records its floor.
                currentFloorId = floor;
                //设置楼层视图的位置
                setFloorControllerViewPos();
                if (receiveData) {
                    // 是其他模块跳转过来的
                    receiveData = false;
                    // Example: if the map opens on floor A while the handed-in end lies on floor
                    // B, the else branch loads B, and the next callback sees needAddMarker and
                    // places the marker.
                    if (currentFloorId.equals(naviStartEndInfo.getEndFloorId())) {
                        // With 300 ms here, the marker appears 300 ms after this load and the
                        // camera moves about 800 ms after it, because setCameraCoord adds its own
                        // 500 ms.
                        delayedAddMarkerAndSetCamera(naviStartEndInfo.getEnd().x, naviStartEndInfo.getEnd().y, naviStartEndInfo.getEndFloorId(), 300);
                    } else {
                        // 设置需要添加mark，changeFloor之后地图加载完成时再添加
                        needAddMarker = true;
                        // 楼层不一致，以导航的终点所在楼层为准
                        changeFloor(naviStartEndInfo.getEndFloorId());
                    }
                    // Each pending branch returns early, so controlViewClickable(true) further
                    // down is reached only on a plain load.
                    return;
                }
                if (startNavi) {
                    // 点击按钮跳转到二维引导页面的
                    runOnUiThread(() -> {
                        LogUtil.e(TAG, "启动导航页面");
                        startNavi();
                    });
                    return;
                }
                // configDest(Intent) and the handed-in branch set this before calling changeFloor,
                // so it fires on the load of the end floor.
                if (needAddMarker) {
                    // changeFloor之后加载完地图后，需要添加mark
                    LogUtil.e(TAG, "添加marker2");
                    needAddMarker = false;
                    delayedAddMarkerAndSetCamera(naviStartEndInfo.getEnd().x, naviStartEndInfo.getEnd().y, naviStartEndInfo.getEndFloorId(), 300);
                } else {
                    // Re-enables the controls that changeFloor disabled.
                    controlViewClickable(true);
                    LogUtil.e(TAG, "设置缩放级别");
                    setCameraCoord(x, y);
                }

            }
        });
        // Each position update writes the score to the on-screen button and passes the raw x and y
        // to positionHolder; the location marker itself is drawn by the floor listener.
        midaza.setOnCurrentLocationListener(bean -> {
            ((TextView) findViewById(R.id.score_Button)).setText("" + bean.getScore());
            positionHolder.currentIndoorPosition.modifyPosition(bean.getX(), bean.getY());
        });
        // Each floor report hides the loading dialog and stores the located floor; the first
        // report also brings the map to that floor.
        midaza.setOnFloorGetListener(floorID -> {
            hideLoadingDialog(false);
            positionHolder.currentIndoorPosition.modifyFloor(floorID);
            // 定位成功后，只需要执行一次如下代码块中的代码
            if (!firstLocateSuccess) {
                firstLocateSuccess = true;
                // When the map already shows the located floor, the first report returns here
                // before drawing the location marker; later reports draw it.
                if (currentFloorId.equals(floorID)) {
                    // 如果当前所在楼层与定位所在楼层一致，就什么都不需要做
                    return;
                }
                // 切换到本层视图
                changeFloor(floorID);
            }

            // No marker is drawn until positionHolder has a projected point; reports before that
            // only store the floor.
            if (positionHolder.currentIndoorPosition.projectXY == null) {
                return;
            }
            midaza.addLocationMarker(positionHolder.currentIndoorPosition.projectXY.x, positionHolder.currentIndoorPosition.projectXY.y, floorID);
        });
        // This listener is registered on the class rather than on the map instance; onDestroy
        // clears it again.
        MapLayout.setOnLocationError(new OnLocationError() {
            @Override
            public void locationError(String s) {
                LogUtil.e(TAG, "错误:" + s);
            }
        });
        midaza.setOnMapClickListener(new OnMapClickListener() {
            @Override
            public void mapMakerClickListener(String s) {
            }

            @Override
            public void mapClickListener(ClickPositionInfoBean clickPositionInfoBean) {
                LogUtil.e(TAG, "名称:" + clickPositionInfoBean.getName() + " 位置:" + clickPositionInfoBean.getX() + "," + clickPositionInfoBean.getY());
                // A tap sets the destination without moving the camera.
                configDest(new PointD(clickPositionInfoBean.getX(), clickPositionInfoBean.getY()), clickPositionInfoBean.getFloorId(), clickPositionInfoBean.getName(), false);
            }

            @Override
            public void error(String s) {

            }
        });
        midaza.setFloorViewClickListener(new OnFloorViewClickListener() {
            @Override
            public void floorViewClickListener(String floor) {
                LogUtil.e(TAG, "切换楼层到：" + floor);
                // The library's floor list uses the same changeFloor path, so the load listener
                // runs again for the chosen floor.
                changeFloor(floor);
            }
        });
    }

    /**
     * Main-thread handler used only by the beacon check; the marker and camera delays create their
     * own handlers, so clearing this one never cancels them.
     */
    private Handler mainHandler;

    private void initData() {
        // Created in onCreate, before onStart and onResume can reach locateDetect through the
        // permission and Bluetooth checks.
        mainHandler = new Handler(getMainLooper());
        if (receiveData) {
            // 接收另一个模块发送来的数据
            PointD endPoint = getIntent().getParcelableExtra(getString(R.string.end));
            String floorID = getIntent().getStringExtra(getString(R.string.floor));
            String name = getIntent().getStringExtra(getString(R.string.name));
            // The app hands over a GCJ-02 point (x latitude, y longitude); the map works in Web Mercator.
            double[] mercator = IndoorMapUtil.gcj02ToMercator(endPoint.y, endPoint.x);
            // Only the converted point is stored; configEndInfo also fills in the destination
            // panel.
            configEndInfo(new PointD(mercator[0], mercator[1]), floorID, name);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (midaza != null) {
            midaza.onStart();
        }
        // Permission results arrive in onRequestPermissionsResult, which leads to
        // onHaveAllPermissions and the Bluetooth check.
        requestPermission();
    }

    @Override
    public void onHaveAllPermissions() {
        super.onHaveAllPermissions();
        checkBluetooth();
    }

    @Override
    protected void onResume() {
        LogUtil.e(TAG, "onResume");
        super.onResume();
        if (midaza != null) {
            midaza.onResume();
        }
        // Controls are re-enabled on every resume, including the return from the search and
        // guidance screens.
        controlViewClickable(true);
        // Restarts the beacon check on each resume once permissions are granted; locateDetect
        // clears any pending run first, so this path and the onStart path never stack two checks.
        if (haveAllPermission) {
            checkBluetooth();
        }
    }

    @Override
    protected void onPause() {
        if (midaza != null) {
            midaza.onPause();
        }
        super.onPause();
        // Cancels a pending beacon check so that it does not fire while the activity is paused.
        stopLocateDetect();
    }

    @Override
    protected void onStop() {
        if (midaza != null) {
            midaza.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (midaza != null) {
            midaza.onDestroy();
        }
        super.onDestroy();
        hideLoadingDialog(true);
        hideNoSignalTipsDialog();
        // Clearing the class-level error listener drops the anonymous listener from initMap, which
        // refers to this activity.
        MapLayout.setOnLocationError(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arNavi_ImageView:
            case R.id.continueNavi_TextView:
                // 导航--AR模式2D界面的继续导航按钮
                LogUtil.e(TAG, "点击AR导航:" + positionHolder.currentIndoorPosition.floor);
                // Both the floor and the projected point are needed, because startNavi copies them
                // into the start of the route.
                if (positionHolder.currentIndoorPosition.floor == null || positionHolder.currentIndoorPosition.projectXY == null) {
                    Toast.makeText(this, getString(R.string.pleasewaitlocation), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The map must first be switched to the user's floor before the guide opens only
                // when it shows another floor and the end lies off the user's floor; a switch to
                // the floor already shown reloads nothing.
                if (positionHolder.currentIndoorPosition.floor.equals(naviStartEndInfo.getEndFloorId()) || positionHolder.currentIndoorPosition.floor.equals(currentFloorId)) {
                    // 起点所在楼层与终点所在楼层一致，或地图已显示起点所在楼层
                    LogUtil.e(TAG, "楼层相同");
                    startNavi();
                } else {
                    // 起点所在楼层与终点所在楼层不一致
                    LogUtil.e(TAG, "楼层不同");
                    // The map-load callback reads this once the user's floor has loaded, and then
                    // calls startNavi.
                    startNavi = true;
                    changeFloor(positionHolder.currentIndoorPosition.floor);
                }
                break;
            case R.id.back_ImageView:
                // 导航--AR模式2D界面的返回按钮
                finish();
                break;
            case R.id.quitNavi_TextView:
                // 退出导航
                confirmStartPointLayout.setVisibility(View.GONE);
                break;
            case R.id.myLocation_ImageView:
                // 将地图定位到当前位置
                if (TextUtils.isEmpty(currentFloorId)) {
                    Toast.makeText(this, getString(R.string.pleasewaitlocation), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 当前楼层与起点所在楼层一致
                if (currentFloorId.equals(positionHolder.currentIndoorPosition.floor)) {
                    LogUtil.e(TAG, "回到当前位置");
                    if (positionHolder.currentIndoorPosition.projectXY == null) {
                        Toast.makeText(this, getString(R.string.pleasewaitlocation), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Centres on the projected point after setCameraCoord's 500 ms delay.
                    setCameraCoord(positionHolder.currentIndoorPosition.projectXY.x, positionHolder.currentIndoorPosition.projectXY.y);
                    return;
                }

                // When the user is on a floor other than the one shown, the floor list is
                // highlighted and that floor loaded; unless a pending flag takes that load, the
                // callback then centres on the coordinates the map reports, not on the user's
                // point.
                if (!TextUtils.isEmpty(positionHolder.currentIndoorPosition.floor)) {
                    LogUtil.e(TAG, "回到当前楼层的当前位置");
                    // 只更改楼层的选中状态的UI，但是不回当前楼层的当前位置
                    midaza.updaFloorView(positionHolder.currentIndoorPosition.floor);
                    // 回到当前楼层的当前位置
                    changeFloor(positionHolder.currentIndoorPosition.floor);
                }
                break;
            case R.id.search_CardView:
                //启动室内搜索页面
                IndoorSearchDestActivity.startSelf(this, REQUEST_CODE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requestedPermissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == requestPermissionCode) {
            // Each granted permission is removed from permissionList, so whatever remains
            // afterwards was refused; the grantResults length check skips the loop when an
            // interrupted request returns no results.
            for (int i = 0; i < permissions.length && grantResults.length > 0; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    permissionList.remove(permissions[i]);
                }
            }
            if (permissionList.size() > 0) {
                haveAllPermission = false;
                // 权限被拒绝 此时应该弹出提示框或其他操作
                alert();
            } else {
                haveAllPermission = true;
                // 拥有全部权限
                onHaveAllPermissions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE) {
            // 目的地搜索界面回传的数据
            if (resultCode == IndoorNaviFragment.NAVIPAUSE_RESULTCODE) {
                confirmStartPointLayout.setVisibility(View.VISIBLE);
                // These result codes are expected to carry data. For NAVIPAUSE_RESULTCODE the whole
                // start/end info is replaced by the returned one.
                naviStartEndInfo = data.getParcelableExtra(getString(R.string.startendinfo));
                destPointTextView.setText(naviStartEndInfo.getDestName());
                LogUtil.e(TAG, "回传终点名称:" + naviStartEndInfo.getDestName());
            } else if (resultCode == IndoorSearchDestActivity.RESULTCODE) {
                // 查看地点搜索界面回传的目的地数据
                configDest(data);
            }
        }
    }

    /**
     * Fills in the end of naviStartEndInfo and the destination panel; used both for the handed-in
     * point and for map taps.
     */
    private void configEndInfo(PointD end, String floorID, String name) {
        naviStartEndInfo.setEnd(end);
        naviStartEndInfo.setEndFloorId(floorID);
        // A null or empty name falls back to the default destination string, which is both stored
        // and shown.
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.defaultdestname);
        }
        naviStartEndInfo.setDestName(name);
        positionNameTextView.setText(name);
        // Shows only the last three characters of the floor id, for example CDE for ABCDE, so the
        // id must be non-null and at least three characters long.
        floorNumTextView.setText(floorID.substring(floorID.length() - 3));
        goHereLayout.setVisibility(View.VISIBLE);
    }

    // 处理地图上点击选中的终点
    private void configDest(PointD end, String floorID, String name, boolean moveCamera) {
        configEndInfo(end, floorID, name);
        // The marker is placed at once, with no load delay, because no floor change is involved.
        operateDestMarker(false, end.x, end.y, floorID);
        if (moveCamera) {
            setCameraCoord(naviStartEndInfo.getEnd().x, naviStartEndInfo.getEnd().y);
        }
    }

    // 处理搜索页面回传的数据
    private void configDest(Intent data) {
        // Replaces the whole info object, so every earlier field now takes whatever value the
        // returned object holds.
        naviStartEndInfo = data.getParcelableExtra(getString(R.string.startendinfo));
        positionNameTextView.setText(naviStartEndInfo.getDestName());
        floorNumTextView.setText(naviStartEndInfo.getEndFloorId());
        goHereLayout.setVisibility(View.VISIBLE);
        // When the end lies on another floor, needAddMarker must be set before changeFloor so that
        // the load callback adds the marker; on the same floor the marker and camera are handled
        // right away.
        if (!currentFloorId.equals(naviStartEndInfo.getEndFloorId())) {
            // 终点所在楼层与当前楼层不一致
            needAddMarker = true;
            midaza.updaFloorView(naviStartEndInfo.getEndFloorId());
            changeFloor(naviStartEndInfo.getEndFloorId());
        } else {
            // 终点所在楼层与当前楼层一致
            LogUtil.e(TAG, "添加marker1");
            operateDestMarker(false, naviStartEndInfo.getEnd().x, naviStartEndInfo.getEnd().y, naviStartEndInfo.getEndFloorId());
            setCameraCoord(naviStartEndInfo.getEnd().x, naviStartEndInfo.getEnd().y);
        }
    }

    // 启动二维引导页面
    final void startNavi() {
        // With no projected point, the no-signal dialog is shown and the startNavi flag stays as
        // it was, so a pending start is tried again on the next map load.
        if (positionHolder.currentIndoorPosition.projectXY == null) {
            showNoSignalTipsDialog();
            return;
        }
        goHereLayout.setVisibility(View.GONE);
        confirmStartPointLayout.setVisibility(View.GONE);
        // Clears the destination marker before leaving; with clear set to true, the other
        // arguments are ignored.
        operateDestMarker(true, 0, 0, "");
        // The start is the located projected point and floor, not anything shown on screen.
        naviStartEndInfo.setStart(positionHolder.currentIndoorPosition.projectXY);
        naviStartEndInfo.setStartFloorId(positionHolder.currentIndoorPosition.floor);
        Intent intent = new Intent(IndoorHomeActivity.this, IndoorNaviActivity.class);
        intent.putExtra(getString(R.string.startendinfo), naviStartEndInfo);
        startActivityForResult(intent, REQUEST_CODE);
        // Reset here so that a later map load does not launch guidance again.
        startNavi = false;
    }

    /**
     * floorView is null until the first map load fetches it, so before then only the location
     * button is toggled.
     */
    final void controlViewClickable(boolean clickable) {
        LogUtil.e(TAG, "设置地图控件是否可点击:" + clickable);
        myLocationImageView.setClickable(clickable);
        myLocationImageView.setFocusable(clickable);
        if (floorView != null) {
            floorView.setClickable(clickable);
            floorView.setFocusable(clickable);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void setFloorControllerViewPos() {
        LogUtil.e(TAG, "设置floorView的位置");
        // The cast below requires the floor view's layout parameters to be
        // LinearLayout.LayoutParams; otherwise it throws ClassCastException.
        floorView = midaza.getFloorView();
        //控件容器 相对位置LayoutParam
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) floorView.getLayoutParams(); //取楼层控件当前的布局参数
        linearParams.gravity = Gravity.BOTTOM;// 控件的位置
        linearParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_240);// 控件距离下方距离
        linearParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dp_8);// 控件距离左侧距离
        LogUtil.e(TAG, "bottomMargin：" + linearParams.bottomMargin + ", leftMargin：" + linearParams.leftMargin);
        floorView.setLayoutParams(linearParams);
        midaza.notifyFloorView();
    }

    /**
     * 延时添加Marker及设置相机参数
     *
     * @param x           终点x坐标
     * @param y           终点y坐标
     * @param floor       终点所在楼层
     * @param delayMillis 延时时长（毫秒）
     */
    final void delayedAddMarkerAndSetCamera(final double x, final double y, final String floor, long delayMillis) {
        // 主线程Handler
        Handler mainHandler = new Handler(getMainLooper());
        // Posts to a new main-thread handler on each call, and the camera call inside adds its own
        // 500 ms on top of delayMillis.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operateDestMarker(false, x, y, floor);
                setCameraCoord(x, y);
            }
        }, delayMillis);
    }

    /**
     * 创建或清空marker
     *
     * @param clear        为true时只清空marker
     * @param x            marker的x坐标
     * @param y            marker的y坐标
     * @param currentFloor marker所在楼层
     */
    private void operateDestMarker(boolean clear, double x, double y, String currentFloor) {
        // Removal runs first on every call, so with clear set to true nothing else happens;
        // otherwise the new marker is added after the removal.
        midaza.removeMarker();
        if (clear) return;
        destMarker = new AddMarkerInfo();
        destMarker.setFloor(currentFloor);
        destMarker.setX(x);
        destMarker.setY(y);
        // The icon is decoded again on each call and kept in the bitmap field, alongside the
        // marker in destMarker.
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_marker);
        destMarker.setBitmap(bitmap);
        LogUtil.e(TAG, "添加marker:" + destMarker.getX() + ";" + destMarker.getY() + ";" + destMarker.getFloor());
        midaza.addMark(destMarker);
    }

    /**
     * Pending-action flag for the map-load callback: the AR button sets it when the user's floor
     * must load before guidance can open.
     */
    boolean startNavi = false;
    /**
     * Empty until the first map load; changeFloor sets it to the requested floor before that floor
     * finishes loading.
     */
    String currentFloorId = "";
    boolean needAddMarker = false;

    // 切换楼层
    final void changeFloor(String floorId) {
        LogUtil.e(TAG, "changeFloor");
        // Recorded before loading finishes, so checks made in the meantime already compare against
        // the requested floor.
        currentFloorId = floorId;
        // The location button and floor list stay disabled until a plain map load or onResume
        // re-enables them.
        controlViewClickable(false);
        midaza.changeFloord(floorId);
    }

    /**
     * Set by the first floor report; until then, each map load shows the locating dialog again.
     */
    private boolean firstLocateSuccess = false;

    // 设置相机坐标
    final void setCameraCoord(double x, double y) {
        LogUtil.e(TAG, "setCameraCoord");
        // 主线程Handler
        Handler mainHandler = new Handler(getMainLooper());
        // The final argument is a fixed 2, and the move waits 500 ms after the call.
        mainHandler.postDelayed(() -> midaza.setMapCamerConfig(x, y, 2), 500);
    }

    private void locateDetect() {
        // Clears everything pending on this handler, so a repeated call restarts the 20000 ms
        // timer instead of adding a second one.
        mainHandler.removeCallbacksAndMessages(null);
        // 启动定位检测，如果20s还都没有定位信号，则认为没有获取到定位信号
        mainHandler.postDelayed(locateDetectRunable, 20 * 1000);
    }

    private void stopLocateDetect() {
        mainHandler.removeCallbacks(locateDetectRunable);
    }

    /**
     * Runs once per locateDetect: if no beacons have been seen after 20 s, the loading dialog is
     * replaced by the no-signal dialog; otherwise nothing more happens, because the check is not
     * rescheduled.
     */
    private Runnable locateDetectRunable = () -> runOnUiThread(() -> {
        int beaconSize = midaza.getBeaconSize();
        LogUtil.e(TAG, "beacon数量:" + beaconSize);
        if (beaconSize == 0) {
            hideLoadingDialog(false);
            showNoSignalTipsDialog();
        } else {
            stopLocateDetect();
        }
    });

    private void checkBluetooth() {
        // Detection starts only when CommonUtil.checkBluetooth reports true; otherwise no
        // no-signal check runs.
        if (CommonUtil.checkBluetooth(this)) {
            locateDetect();
        }
    }

}
