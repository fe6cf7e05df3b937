/*
 * Runs a map-based treasure hunt screen. Once storage and location permissions are granted, it
 * starts location tracking on the AMap view and loads the user's box progress. The first
 * successful location fix loads treasure spots and puts a numbered marker on each. Tapping a
 * marker lists the nearby entries for that spot, picking an entry fetches its clue, and the clue
 * dialog either starts an AR scan for a result or opens indoor navigation. Box progress is
 * reloaded when either AR scan returns its expected result code or a REFRESH_BOX event arrives. A
 * first-time user sees the rules dialog, and closing it leads once to a dialog that starts the
 * first AR scan.
 */
package com.garretix.waicproject.view.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garretix.navi.ARNaviJNIHelper;
import cn.garretix.navi.PointD;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.adapter.BoxCluesAdapter;
import com.garretix.waicproject.adapter.BoxDataMessageAdapter;
import com.garretix.waicproject.adapter.MyPrizeAdapter;
import com.garretix.waicproject.bean.BoxCluesDetailsMessageBean;
import com.garretix.waicproject.bean.BoxDetailsMessageBean;
import com.garretix.waicproject.bean.CodeAndMessageBean;
import com.garretix.waicproject.bean.MarkesBean;
import com.garretix.waicproject.bean.MyPrizeBean;
import com.garretix.waicproject.bean.RuleBean;
import com.garretix.waicproject.bean.XunBaoMessageBean;
import com.garretix.waicproject.eventbus.MessageEvent;
import com.garretix.waicproject.eventbus.MessageType;
import com.garretix.waicproject.net.NetAPI;
import com.garretix.waicproject.permission.PermissionDenied;
import com.garretix.waicproject.permission.PermissionHelper;
import com.garretix.waicproject.permission.PermissionPermanentDenied;
import com.garretix.waicproject.permission.PermissionSucceed;
import com.garretix.waicproject.tools.MapUtile;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CollectingBoxesLayout;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;
import com.garretix.waicproject.view.weight.SamplePlayerViewWrapper;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;

/**
 * The activity is its own click listener, location listener and marker click listener, so one
 * instance routes title, rule, prize and map events through onClick, location fixes through
 * onLocationChanged and marker taps through onMarkerClick.
 */
public class ARXunBaoActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, AMap.OnMarkerClickListener {
    /**
     * Ties the permission request to the three annotated callbacks below; all four use the same
     * value, so PermissionHelper can route the result of this one request to them.
     */
    private final int PERMISSION_CODE = 1;
    //从寻宝页，第一次AR扫描返回结果码
    public static final int XUNBAO_TO_FRIST_SCAN = 1;
    /**
     * Paired with XUNBAO_TO_FRIST_SCAN: onActivityResult reloads box progress only when request
     * code 1 comes back with result code 2.
     */
    public static final int XUNBAO_BACK_FRIST_SCAN = 2;
    //从寻宝页，后面每次AR扫描返回结果码
    public static final int XUNBAO_TO_SCAN = 3;
    /**
     * Paired with XUNBAO_TO_SCAN: a request sent with code 3 causes a reload only if the scan
     * screen finishes with result code 4; any other result is ignored.
     */
    public static final int XUNBAO_BACK_SCAN = 4;
    private MapView mapView;
    private CustomTitleBarLayout titleBarLayout;
    private CommonDialog ruleDialog;
    private CommonDialog giveDialog;
    private CommonDialog boxMessageDialog;
    private CommonDialog clueDialog;
    private CommonDialog prizeDialog;
    private CollectingBoxesLayout collectingBoxesLayout;
    /**
     * Set only when the server marks the user as first-time, and read once by the rule dialog's
     * dismiss listener, which resets it so the give dialog appears a single time.
     */
    private boolean isFirst;
    private AMap aMap;
    /**
     * Stays true until the first location fix with error code 0, so the camera setup and marker
     * download in onLocationChanged run only once per activity instance.
     */
    private boolean isFirstLoc = true;
    /**
     * Shared between the nearby-box adapter, the item click handler and the dismiss listener. It
     * is replaced by the server list on each successful nearby request, and whatever list it holds
     * is cleared when the box dialog closes.
     */
    private List<BoxDetailsMessageBean.DataBean> data = new ArrayList<>();
    /**
     * Recreated every time a marker's box dialog opens; the dismiss listener checks it for null
     * because no dialog has been built before the first marker tap.
     */
    private BoxDataMessageAdapter boxDataMessageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arxun_bao);
        immersionBar.statusBarDarkFont(true).init();
        initView(savedInstanceState);
        // Permissions are requested after initView because onPermissionSuccess passes aMap to the
        // location setup, and aMap is only assigned inside initView.
        requestPermission();
    }

    private void initView(Bundle savedInstanceState) {
        titleBarLayout = findViewById(R.id.title);
        findViewById(R.id.tv_activity_rule).setOnClickListener(this);
        findViewById(R.id.iv_my_prize).setOnClickListener(this);
        findViewById(R.id.map).setOnClickListener(this);
        initTitle();
        collectingBoxesLayout = findViewById(R.id.collection_boxes);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive the host's creation bundle before getMap is used; the lifecycle
        // overrides further down forward resume, pause, save and destroy in the same way.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Marker taps reach onMarkerClick, which reads the data object attached to each marker in
        // addMarke.
        aMap.setOnMarkerClickListener(this);
    }

    private void initTitle() {
        ImageView ivLeftIcon = titleBarLayout.getIvLeftIcon();
        ivLeftIcon.setVisibility(View.VISIBLE);
        ivLeftIcon.setOnClickListener(this);
        TextView tvTitle = titleBarLayout.getTvTitle();
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.ar_xunbao);
    }

    /**
     * Asks for storage and both location permissions in one request; the outcome arrives at
     * onRequestPermissionsResult and is dispatched to one of the annotated methods by request
     * code.
     */
    private void requestPermission() {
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
        // Forwards the system result to PermissionHelper, which calls the @PermissionSucceed,
        // @PermissionDenied or @PermissionPermanentDenied method whose requestCode matches.
        PermissionHelper.requestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @PermissionDenied(requestCode = PERMISSION_CODE)
    private void onPermissionDenied() {
        Toast.makeText(this, "您拒绝了开启权限,可去设置界面打开", Toast.LENGTH_SHORT).show();
    }

    @PermissionPermanentDenied(requestCode = PERMISSION_CODE)
    private void onPermissionPermanentDenied() {
        Toast.makeText(this, "您选择了永久拒绝,可在设置界面重新打开", Toast.LENGTH_SHORT).show();
    }

    /**
     * The only path that starts location tracking and the first box progress load, so a user who
     * refuses permissions sees an empty map with no markers.
     */
    @PermissionSucceed(requestCode = PERMISSION_CODE)
    private void onPermissionSuccess() {
        //权限申请成功后的逻辑处理
        MapUtile.getInstance().initMapLocation(this, this, aMap);
        // The token and mobile query suffix from NetAPI is appended to the URL; the same URL is
        // rebuilt in onMessageEvent and onActivityResult to reload the same data.
        String url = "https://service.example/api.php/activity/treasure/mine" + NetAPI.getTokenAndMobile(this);
        requestXunBaoMessage(url);
    }

    /**
     * Fetches the user's box progress. On code 200 it sets the progress bar from the energy value,
     * opens the rule dialog for a first-time user, and starts the animation on each box whose
     * status is NOT_RECEIVED. Other codes show the server message.
     */
    private void requestXunBaoMessage(String url) {
        showLoading();
        // Each request is tagged with its own URL and the URL is added to urlTags, a collection
        // held by the base activity, so requests can be identified by address later.
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(url);
        urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                // The code and message are read before any full parse, so a non-200 reply is never
                // handed to Gson as an XunBaoMessageBean.
                CodeAndMessageBean codeAndMessage = Tools.getJsonCodeAndMessage(json);
                int code = codeAndMessage.getCode();
                String message = codeAndMessage.getMsg();
                Log.d("yanjin", "code=" + code);
                Log.d("yanjin", "json =" + json);
                if (code == 200) {
                    hindLoading();
                    final XunBaoMessageBean messageBean = new Gson().fromJson(json, XunBaoMessageBean.class);
                    if (messageBean != null && messageBean.getData() != null) {
                        XunBaoMessageBean.DataBean dataBean = messageBean.getData();
                        collectingBoxesLayout.setProgress(dataBean.getEnergy(), 3800);
                        if (dataBean.getIs_first() == XunBaoMessageBean.IsFirst.TRUE.getId()) {
                            isFirst = true;
                            showActivityRule();
                        }
                        // Status indices are zero-based while getIvBox takes a one-based box
                        // number. For example, draw_status [received, not received, received]
                        // animates only getIvBox(2).
                        for (int i = 0; i < dataBean.getDraw_status().size(); i++) {
                            int status = dataBean.getDraw_status().get(i);
                            if (status == XunBaoMessageBean.BoxState.NOT_RECEIVED.getId()) {
                                //需要启动领取
                                collectingBoxesLayout.setIvStartDongAnim(collectingBoxesLayout.getIvBox(i + 1));
                            }
                        }
                    }
                } else {
                    netError(message);
                    // Clears the stored user info so that later requests are not sent with the
                    // same token.
                    if (code == 40002) {//token过期
                        SPUtile.getInstence(ARXunBaoActivity.this).clearUserInfo(ARXunBaoActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // An error response with a body shows that body text; a null response or an empty
                // body falls back to the fixed generic message.
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String msg = response.body().toString();
                    netError(msg);
                } else {
                    netError("请求异常");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        MapUtile.getInstance().onDestoryLocation();
    }

    @Override
    public void onClick(View v) {
        // Only the back icon, the rule link and the prize icon have cases here; the map view also
        // has this listener, but its id matches no case, so a tap on it does nothing.
        switch (v.getId()) {
            case R.id.m_iv_left_icon:
                finish();
                break;
            case R.id.tv_activity_rule:
                showActivityRule();
                break;
            case R.id.iv_my_prize:
                showMyPrize();
                break;
        }
    }

    /**
     * Builds a fresh full-screen, non-cancelable prize dialog each time, dismissing any earlier
     * one first so only one is referenced. The close button just dismisses it, the tips button
     * dismisses it and opens MyCardsActivity, and the list is filled asynchronously by
     * setMyPrizeData.
     */
    private void showMyPrize() {
        try {
            if (prizeDialog != null) {
                prizeDialog.dismiss();
                prizeDialog = null;
            }
            prizeDialog = new CommonDialog.Builder(this).
                    setContentView(R.layout.my_prize_dialog_layout).
                    setCancelable(false).
                    fullWidth().
                    fullScreen().
                    show();
            prizeDialog.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prizeDialog != null) {
                        prizeDialog.dismiss();
                        prizeDialog = null;
                    }
                }
            });
            prizeDialog.getView(R.id.tips).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (prizeDialog != null) {
                        prizeDialog.dismiss();
                        prizeDialog = null;
                    }
                    Intent intent = new Intent(ARXunBaoActivity.this, MyCardsActivity.class);
                    startActivity(intent);
                }
            });
            // The RecyclerView is handed over before its data arrives; setMyPrizeData gives it a
            // layout manager at once and attaches the adapter only when the prize request returns
            // code 200.
            setMyPrizeData((RecyclerView) prizeDialog.getView(R.id.wrap_recycler_view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the user's prizes and binds them to the dialog's list through MyPrizeAdapter; a reply
     * without data leaves the list empty.
     */
    private void setMyPrizeData(final RecyclerView recyclerView) throws InterruptedException {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String url = "https://service.example/api.php/activity/prize/mine" + NetAPI.getTokenAndMobile(this);
        showLoading();
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(url);
        urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean codeAndMessage = Tools.getJsonCodeAndMessage(json);
                int code = codeAndMessage.getCode();
                String message = codeAndMessage.getMsg();
                Log.d("yanjin", "code=" + code);
                if (code == 200) {
                    hindLoading();
                    MyPrizeBean prizeBean = new Gson().fromJson(json, MyPrizeBean.class);
                    if (prizeBean != null && prizeBean.getData() != null) {
                        final List<MyPrizeBean.DataBean> cardBeans = prizeBean.getData();
                        MyPrizeAdapter cardsAdapter = new MyPrizeAdapter(cardBeans, ARXunBaoActivity.this);
                        recyclerView.setAdapter(cardsAdapter);
                    }
                } else {
                    netError(message);
                    if (code == 40002) {//token过期
                        SPUtile.getInstence(ARXunBaoActivity.this).clearUserInfo(ARXunBaoActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String msg = response.body().toString();
                    netError(msg);
                } else {
                    netError("请求异常");
                }
            }
        });

    }

    /**
     * Rebuilds the full-screen rule dialog, wires its close button, and starts loading its text
     * and images. The dismiss listener links it to the first-time flow, so whichever way the
     * dialog is dismissed, a pending isFirst flag opens the give dialog.
     */
    private void showActivityRule() {
        try {
            if (ruleDialog != null) {
                ruleDialog.dismiss();
                ruleDialog = null;
            }
            ruleDialog = new CommonDialog.Builder(this).
                    setContentView(R.layout.activity_rule_dialog_layout).
                    setCancelable(false).
                    fullWidth().
                    fullScreen().
                    show();
            ruleDialog.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ruleDialog != null) {
                        ruleDialog.dismiss();
                        ruleDialog = null;
                    }
                }
            });

            // isFirst is cleared before showFirstGiveDialog runs, so later dismissals of this or
            // any later rule dialog open nothing more.
            ruleDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isFirst) {
                        isFirst = false;
                        showFirstGiveDialog();
                    }
                }
            });
            // getRuleMessage does not show the loading indicator itself, so it is shown here
            // before the request; the success branch hides it.
            showLoading();
            getRuleMessage(ruleDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the given rule dialog from the rules endpoint, which takes no token suffix. Rule 1
     * supplies the first text and up to two images, and rule 2 supplies the second text plus one
     * image row for each of its URLs.
     */
    private void getRuleMessage(final CommonDialog commonDialog) {
        String url = "https://service.example/api.php/activity/rules";
        Log.d("yanjin", "url =" + url);
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(url);
        urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean codeAndMessage = Tools.getJsonCodeAndMessage(json);
                int code = codeAndMessage.getCode();
                String message = codeAndMessage.getMsg();
                Log.d("yanjin", "code=" + code);
                if (code == 200) {
                    hindLoading();
                    RuleBean data = new Gson().fromJson(json, RuleBean.class);
                    if (data != null) {
                        ((TextView) commonDialog.getView(R.id.tips_one)).setText(data.getData().getRule_1().getContent());
                        ImageView imageOne = (ImageView) commonDialog.getView(R.id.iv_tips_one);
                        ImageView imageTow = (ImageView) commonDialog.getView(R.id.iv_tips_tow);
                        List<String> imageUrlOne = data.getData().getRule_1().getImage_url();
                        if (imageUrlOne != null && imageUrlOne.size() > 0) {
                            // Each image is loaded with full disk caching, center crop, an error
                            // image and a placeholder. The first URL goes to imageOne and the
                            // second to imageTow; any further URLs in rule 1 are not shown.
                            Glide.with(ARXunBaoActivity.this).load(imageUrlOne.get(0)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop())).apply(new RequestOptions().error(R.mipmap.image_error)).apply(new RequestOptions().placeholder(R.drawable.eeeeee_image_shape)).into(imageOne);
                            if (imageUrlOne.size() > 1) {
                                Glide.with(ARXunBaoActivity.this).load(imageUrlOne.get(1)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop())).apply(new RequestOptions().error(R.mipmap.image_error)).apply(new RequestOptions().placeholder(R.drawable.eeeeee_image_shape)).into(imageTow);
                            }
                        }
                        ((TextView) commonDialog.getView(R.id.tips_tow)).setText(data.getData().getRule_2().getContent());
                        LinearLayout llPrise = (LinearLayout) commonDialog.getView(R.id.ll_prise);
                        List<String> imageUrlTow = data.getData().getRule_2().getImage_url();
                        if (imageUrlTow != null && imageUrlTow.size() > 0) {
                            // Every URL creates a new ImageView of dp_254 by dp_56 with a dp_10
                            // bottom margin, appended to llPrise. For example, three URLs produce
                            // three stacked rows.
                            for (String url : imageUrlTow) {
                                ImageView imageView = new ImageView(ARXunBaoActivity.this);
                                llPrise.addView(imageView, new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp_254), (int) getResources().getDimension(R.dimen.dp_56)));
                                ((LinearLayout.LayoutParams) imageView.getLayoutParams()).setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.dp_10));
                                Glide.with(ARXunBaoActivity.this).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).apply(new RequestOptions().centerCrop())).apply(new RequestOptions().error(R.mipmap.image_error)).apply(new RequestOptions().placeholder(R.drawable.eeeeee_image_shape)).into(imageView);
                            }
                        }
                    }
                } else {
                    netError(message);
                    if (code == 40002) {//token过期
                        SPUtile.getInstence(ARXunBaoActivity.this).clearUserInfo(ARXunBaoActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String msg = response.body().toString();
                    netError(msg);
                } else {
                    netError("请求异常");
                }
            }
        });

    }

    /**
     * Shown only after the first-time rule dialog closes; its single button dismisses it and
     * starts the first AR scan for a result.
     */
    private void showFirstGiveDialog() {
        try {
            if (giveDialog != null) {
                giveDialog.dismiss();
                giveDialog = null;
            }
            giveDialog = new CommonDialog.Builder(this).
                    setContentView(R.layout.first_give_dialog_layout).
                    setCancelable(false).
                    fullWidth().
                    fullScreen().
                    show();
            giveDialog.getView(R.id.goto_ar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giveDialog != null) {
                        giveDialog.dismiss();
                        giveDialog = null;
                    }
                    // The shared running flag is set before the AR screen starts, so a second tap
                    // while a scan screen is already running starts nothing.
                    if (!SamplePlayerViewWrapper.getRunning()) {
                        SamplePlayerViewWrapper.setRunning(true);
                        Intent intent = new Intent(ARXunBaoActivity.this, FristScanARActivity.class);
                        // The result returns through onActivityResult, which reloads box progress
                        // when the result code is XUNBAO_BACK_FRIST_SCAN.
                        startActivityForResult(intent, XUNBAO_TO_FRIST_SCAN);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the box list for one map spot, identified by the guid stored on its marker. The list
     * is filled by setBoxMessage, and closing the dialog empties the shared data list through the
     * adapter.
     */
    private void showBoxsMessage(String guid) {
        try {
            if (boxMessageDialog != null) {
                boxMessageDialog.dismiss();
                boxMessageDialog = null;
            }
            boxMessageDialog = new CommonDialog.Builder(this).
                    setContentView(R.layout.box_message_dialog_layout).
                    setCancelable(false)
                    .fullWidth().
                            fullScreen().
                            show();
            boxMessageDialog.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (boxMessageDialog != null) {
                        boxMessageDialog.dismiss();
                        boxMessageDialog = null;
                    }
                }
            });
            RecyclerView recyclerView = (RecyclerView) boxMessageDialog.getView(R.id.recyc_view);
            // setBoxMessage must run before the dismiss listener is useful, because it creates the
            // boxDataMessageAdapter that the listener checks.
            setBoxMessage(recyclerView, guid);
            boxMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (boxDataMessageAdapter != null) {
                        //清空之前显示的内容
                        data.clear();
                        boxDataMessageAdapter.updateList(data);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the adapter over the current shared list, registers the item click handler, and then
     * requests the entries near the given guid. On code 200 the shared list is replaced with the
     * response and pushed into the adapter.
     */
    private void setBoxMessage(RecyclerView recyclerView, String guid) throws InterruptedException {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        boxDataMessageAdapter = new BoxDataMessageAdapter(data, this);
        recyclerView.setAdapter(boxDataMessageAdapter);
        boxDataMessageAdapter.setItemOnClick(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {//选择某条线索
                if (boxMessageDialog != null) {
                    boxMessageDialog.dismiss();
                    boxMessageDialog = null;
                }
                // position indexes the shared list, which holds the entries from the last
                // successful nearby request shown in this adapter.
                requestCluesMessage(data.get(position));
            }
        });
        String url = "https://service.example/api.php/activity/treasure/nearby/" + guid + NetAPI.getTokenAndMobile(this);
        showLoading();
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(url);
        urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean codeAndMessage = Tools.getJsonCodeAndMessage(json);
                int code = codeAndMessage.getCode();
                String message = codeAndMessage.getMsg();
                if (code == 200) {
                    hindLoading();
                    BoxDetailsMessageBean messageBean = new Gson().fromJson(json, BoxDetailsMessageBean.class);
                    if (messageBean != null && messageBean.getData() != null) {
                        // Reassigns the shared field instead of filling the old list, so later
                        // reads in the click handler and the dismiss listener see this response
                        // list.
                        data = messageBean.getData();
                        boxDataMessageAdapter.updateList(data);
                    }
                } else {
                    netError(message);
                    if (code == 40002) {//token过期
                        SPUtile.getInstence(ARXunBaoActivity.this).clearUserInfo(ARXunBaoActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String msg = response.body().toString();
                    netError(msg);
                } else {
                    netError("请求异常");
                }
            }
        });

    }

    /**
     * Requests full clue details for the chosen entry by its guid and passes the parsed bean to
     * showClueDialog, which handles a bean with no data.
     */
    private void requestCluesMessage(BoxDetailsMessageBean.DataBean dataBean) {
        String url = "https://service.example/api.php/activity/treasure/info/" + dataBean.getGuid() + NetAPI.getTokenAndMobile(this);
        showLoading();
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(url);
        urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                Log.d("yanjin", " json body =" + json);
                CodeAndMessageBean codeAndMessage = Tools.getJsonCodeAndMessage(json);
                int code = codeAndMessage.getCode();
                String message = codeAndMessage.getMsg();
                if (code == 200) {
                    hindLoading();
                    BoxCluesDetailsMessageBean detailsMessageBean = new Gson().fromJson(json, BoxCluesDetailsMessageBean.class);
                    // If parsing gives null or the bean has no data, showClueDialog still shows
                    // the dialog, but only its close button is wired.
                    showClueDialog(detailsMessageBean);
                } else {
                    netError(message);
                    if (code == 40002) {//token过期
                        SPUtile.getInstence(ARXunBaoActivity.this).clearUserInfo(ARXunBaoActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String msg = response.body().toString();
                    netError(msg);
                } else {
                    netError("请求异常");
                }
            }
        });

    }

    /**
     * Builds the clue dialog with the location text and a horizontal list of clue images. One
     * button starts the AR clue scan with the entry's guid, and the other converts the clue
     * position and opens indoor navigation with its floor and location.
     */
    private void showClueDialog(BoxCluesDetailsMessageBean messageBean) {
        try {
            if (clueDialog != null) {
                clueDialog.dismiss();
                clueDialog = null;
            }
            clueDialog = new CommonDialog.Builder(this).
                    setContentView(R.layout.clue_dialog_layout).
                    setCancelable(false).
                    fullWidth().
                    fullScreen().
                    show();
            clueDialog.getView(R.id.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clueDialog != null) {
                        clueDialog.dismiss();
                        clueDialog = null;
                    }
                }
            });
            if (messageBean != null && messageBean.getData() != null) {
                final BoxCluesDetailsMessageBean.DataBean data = messageBean.getData();
                ((TextView) clueDialog.getView(R.id.clue_location)).setText(data.getLocation());
                RecyclerView recyclerView = (RecyclerView) clueDialog.findViewById(R.id.recyc_view);
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(manager);
                BoxCluesAdapter cluesAdapter = new BoxCluesAdapter(this, data.getClue_image_url());
                recyclerView.setAdapter(cluesAdapter);
                clueDialog.getView(R.id.iv_open).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clueDialog != null) {
                            clueDialog.dismiss();
                            clueDialog = null;
                        }
                        if (!SamplePlayerViewWrapper.getRunning()) {
                            SamplePlayerViewWrapper.setRunning(true);
                            Intent intent = new Intent(ARXunBaoActivity.this, ARScanClueActivity.class);
                            // The guid is passed under the key "guid"; the scan result comes back
                            // through onActivityResult with request code XUNBAO_TO_SCAN.
                            intent.putExtra("guid", data.getGuid());
                            startActivityForResult(intent, XUNBAO_TO_SCAN);
                        }
                    }
                });
                clueDialog.getView(R.id.clue_ar_navi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clueDialog != null) {
                            clueDialog.dismiss();
                            clueDialog = null;
                        }
                        // The point is built latitude first, then longitude, and converted by the
                        // helper's wgs84ToGcj02 before navigation receives it together with the
                        // clue's floor and location text.
                        PointD gcj02 = ARNaviJNIHelper.wgs84ToGcj02(new PointD(data.getLatitude(), data.getLongitude()));
                        //跳转导航
                        IndoorHomeActivity.startIndoorHomeActivity(ARXunBaoActivity.this, gcj02, data.getFloor(), data.getLocation());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // An error code of 0 marks a usable fix; any other code is only logged, and isFirstLoc
            // stays true so a later successful fix can still run the first-fix setup.
            if (amapLocation.getErrorCode() == 0) {
                double latitude = amapLocation.getLatitude();
                double longitude = amapLocation.getLongitude();
                if (isFirstLoc) {
                    // The zoom is applied before centering on the user. The marker request sent
                    // next moves the camera again, to the average marker position, once its reply
                    // arrives.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15.0f));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                    isFirstLoc = false;
                    String url = "https://service.example/api.php/activity/treasure/location" + NetAPI.getTokenAndMobile(this);
                    addMarke(url);
                }
            } else {
                //定位失败
                Log.e("yanjin-getErrorCode", "" + amapLocation.getErrorCode());
            }
        } else {
            Log.e("yanjin-amapLocation", "为空");
        }
    }

    /**
     * Fetches treasure spots and adds one non-draggable marker per spot. Each marker icon is a
     * view inflated from view_marker showing the spot's treasure count and drawn to a bitmap. The
     * camera then moves to the mean position of all spots.
     */
    private void addMarke(String url) {
        GetRequest<String> request = OkGo.<String>get(url)
                .tag(url);
        urlTags.add(url);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                CodeAndMessageBean codeAndMessage = Tools.getJsonCodeAndMessage(json);
                int code = codeAndMessage.getCode();
                String message = codeAndMessage.getMsg();
                Log.d("yanjin", "code=" + code);
                if (code == 200) {
                    hindLoading();
                    MarkesBean markesBean = new Gson().fromJson(json, MarkesBean.class);
                    if (markesBean != null && markesBean.getData() != null) {
                        double centerLatitude = 0;
                        double centerLongitude = 0;
                        List<MarkesBean.DataBean> markesBeanData = markesBean.getData();
                        if (markesBeanData != null && markesBeanData.size() > 0) {
                            for (MarkesBean.DataBean data : markesBeanData) {
                                View view = LayoutInflater.from(ARXunBaoActivity.this).inflate(R.layout.view_marker, null);
                                ImageView imageView = view.findViewById(R.id.icon);
                                TextView tvName = view.findViewById(R.id.tv_number);
                                tvName.setText("" + data.getTreasure_num());
                                Bitmap bmp = Tools.convertViewToBitmap(view);
                                MarkerOptions options = new MarkerOptions().position(
                                        new LatLng(data.getLatitude(), data.getLongitude())
                                ).period(1).icon(
                                        BitmapDescriptorFactory.fromBitmap(bmp)
                                ).draggable(false);
                                final Marker marker = aMap.addMarker(options);
                                // Attaching the bean lets onMarkerClick recover the spot's guid
                                // from the tapped marker without a separate lookup table.
                                marker.setObject(data);
                                // Coordinates are summed here and averaged after the loop. For
                                // example, spots at latitudes 31.0 and 31.2 give a center latitude
                                // of 31.2... wait, of (31.0 + 31.2) / 2 = 31.1.
                                centerLatitude = centerLatitude + data.getLatitude();
                                centerLongitude = centerLongitude + data.getLongitude();
                            }
                            // Runs only inside the non-empty check, so the division by the list
                            // size never divides by zero; an empty list leaves the camera on the
                            // user's position.
                            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(centerLatitude / markesBeanData.size(), centerLongitude / markesBeanData.size())));
                        }
                    }
                } else {
                    netError(message);
                    if (code == 40002) {//token过期
                        SPUtile.getInstence(ARXunBaoActivity.this).clearUserInfo(ARXunBaoActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String msg = response.body().toString();
                    netError(msg);
                } else {
                    netError("请求异常");
                }
            }
        });
    }

    // 绑定 Marker 被点击事件
    @Override
    public boolean onMarkerClick(Marker marker) {
        Object object = marker.getObject();
        //判断被点击的是不是我们存的数据
        //进行后续逻辑处理
        if (object instanceof MarkesBean.DataBean) {
            MarkesBean.DataBean dataBean = (MarkesBean.DataBean) object;
            showBoxsMessage(dataBean.getGuid());
        }
        // Returning false does not mark the click as consumed by this listener.
        return false;
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Only REFRESH_BOX is handled here, reloading box progress with the same URL used after
        // permissions are granted; other event types are left to the base class call above.
        if (event.getType() == MessageType.REFRESH_BOX.getId()) {
            //刷新数据
            Log.d("yanjin", "刷新宝箱");
            String url = "https://service.example/api.php/activity/treasure/mine" + NetAPI.getTokenAndMobile(this);
            requestXunBaoMessage(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both scan paths reload box progress only when the request code and its paired result
        // code match; a cancelled or unexpected result leaves the screen unchanged.
        if (requestCode == XUNBAO_TO_FRIST_SCAN && resultCode == XUNBAO_BACK_FRIST_SCAN) {
            //第一次AR 扫描返回
            String url = "https://service.example/api.php/activity/treasure/mine" + NetAPI.getTokenAndMobile(this);
            requestXunBaoMessage(url);

        } else if (requestCode == XUNBAO_TO_SCAN && resultCode == XUNBAO_BACK_SCAN) {
            //后面每次AR 扫描返回
            String url = "https://service.example/api.php/activity/treasure/mine" + NetAPI.getTokenAndMobile(this);
            requestXunBaoMessage(url);
        }
    }
}
