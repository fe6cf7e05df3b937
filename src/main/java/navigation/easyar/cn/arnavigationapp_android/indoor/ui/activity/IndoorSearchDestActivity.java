/*
 * Lets the user pick an indoor destination by sending a typed keyword, or one of three preset
 * shortcut keywords, to MapLayout's search, whose JSON results come back through the
 * SearchListener callbacks. The results are parsed into IndoorPoiItem objects and shown in a
 * RecyclerView. Picking a result does not call this activity directly: the adapter posts a
 * SELECTED_DEST event on the shared MyObservable. This activity observes that event, copies the
 * item's position, floor and name into an IndoorNaviStartEndInfo, returns it with result code 666
 * and finishes. The observer added in init is removed in onDestroy, so a closed screen stops
 * receiving events.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garretix.navi.PointD;
import cn.garretix.navi.util.LogUtil;

import com.garretix.waicproject.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.midaza.outlinelibrary.listerer.SearchListener;
import com.midaza.outlinelibrary.view.MapLayout;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import navigation.easyar.cn.arnavigationapp_android.common.bean.IndoorNaviStartEndInfo;
import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.common.ui.activity.BaseActivity;
import navigation.easyar.cn.arnavigationapp_android.common.util.CommonUtil;
import navigation.easyar.cn.arnavigationapp_android.common.util.ToastUtil;
import navigation.easyar.cn.arnavigationapp_android.indoor.bean.IndoorPoiItem;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.adapter.IndoorSearchResultAdapter;

public class IndoorSearchDestActivity extends BaseActivity implements View.OnClickListener,
        SearchListener, TextView.OnEditorActionListener, View.OnFocusChangeListener, Observer {
    public static final String TAG = "IndoorSearchDestActivity";
    /**
     * Result code passed to setResult in update once a destination is chosen; it is the only
     * result this activity sets explicitly, so leaving via back returns the default cancelled
     * result.
     */
    public static final int RESULTCODE = 666;
    private AppCompatImageView clearImageView;

    private AppCompatEditText keywordEditText;
    private RecyclerView recyclerView;
    private LinearLayout defaultSearchItemLayout;

    /**
     * Stub for the not-found view; it is inflated lazily by the first empty or failed search in
     * noData.
     */
    private ViewStub notFoundLayout;

    private IndoorSearchResultAdapter searchResultAdapter;
    /**
     * 室内导航起点终点信息保存
     */
    private IndoorNaviStartEndInfo naviStartEndInfo = new IndoorNaviStartEndInfo();

    /**
     * 跳转
     */
    public static void startSelf(Activity activity, int requestCode) {
        // Started for a result so the caller can receive the chosen destination; the request code
        // is the caller's own.
        Intent intent = new Intent(activity, IndoorSearchDestActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Keyword for the next search; set from the edit text or from DEFAULTKEYWORDS just before each
     * doSearch call, which reads it.
     */
    private String keyword;
    private ArrayList<IndoorPoiItem> poiItemArrayList = new ArrayList<>();

    /**
     * Preset keywords indexed by the shortcut buttons in onClick: 0 for toilets_ImageView, 1 for
     * service_ImageView, 2 for elevator_ImageView.
     */
    private final String[] DEFAULTKEYWORDS = {"洗手间", "服务台", "直梯"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoor_searchdest);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        findViewById(R.id.back_ImageView).setOnClickListener(this);
        findViewById(R.id.search_ImageView).setOnClickListener(this);
        clearImageView = (AppCompatImageView) findViewById(R.id.clear_ImageView);
        clearImageView.setOnClickListener(this);
        // The focus listener is on the clear button itself, so onFocusChange toggles its
        // visibility when that image view gains or loses focus, not when the edit text does.
        clearImageView.setOnFocusChangeListener(this);


        keywordEditText = (AppCompatEditText) findViewById(R.id.keyword_EditText);
        keywordEditText.setOnEditorActionListener(this);


        findViewById(R.id.toilets_ImageView).setOnClickListener(this);
        findViewById(R.id.service_ImageView).setOnClickListener(this);
        findViewById(R.id.elevator_ImageView).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        defaultSearchItemLayout = (LinearLayout) findViewById(R.id.defaultSearchItem_Layout);
        notFoundLayout = (ViewStub) findViewById(R.id.notFound_Layout);

        keywordEditText.requestFocus();

        // Registers for the SELECTED_DEST events that the result adapter posts; onDestroy removes
        // the registration again.
        MyObservable.getInstance().addObserver(this);
        // Makes this activity the listener that receives sucess or error after MapLayout.Search is
        // called in doSearch.
        MapLayout.setSearchListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_ImageView:
                finish();
                break;
            case R.id.search_ImageView:
                LogUtil.e(TAG, "关键字搜索");
                // Typed and preset searches share doSearch; only where the keyword comes from
                // differs.
                keyword = keywordEditText.getText().toString();
                doSearch();
                break;

            case R.id.clear_ImageView:
                // Clearing only empties the text; the current result list stays on screen.
                keywordEditText.setText("");
                break;
            case R.id.toilets_ImageView:
                keyword = DEFAULTKEYWORDS[0];
                doSearch();//去搜索

                break;

            case R.id.service_ImageView:
                keyword = DEFAULTKEYWORDS[1];
                doSearch();//去搜索

                break;
            case R.id.elevator_ImageView:
                keyword = DEFAULTKEYWORDS[2];
                doSearch();//去搜索

                break;

            default:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.clear_ImageView:
                clearImageView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                break;
            default:
                break;

        }

    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The keyboard's search action runs the same search as the search icon; returning false
        // leaves the event unconsumed.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = keywordEditText.getText().toString();
            doSearch();

        }

        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still open if the screen closes mid-search.
        hideLoadingDialog(true);
        MyObservable.getInstance().deleteObserver(this);
    }

    /**
     * 搜索任务
     */
    private void doSearch() {
        // The keyboard is hidden before the check, so it is dismissed even when the keyword is
        // empty.
        CommonUtil.hideSoftKeyboard(this);
        // TextUtils.isEmpty is true for null and "" only, so a keyword of spaces such as "  " is
        // still sent to the search.
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.centerToast(this, getString(R.string.pleaseinputkeyword));
        } else {
            // The dialog is closed in sucess or error.
            showLoadingDialog(getString(R.string.searching));
            //调用搜索的
            MapLayout.Search(keyword);

        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Every MyObservable event arrives here; arg is cast to ObservBean and only SELECTED_DEST
        // is acted on.
        ObservBean observBean = (ObservBean) arg;
        if ((observBean.getId() == ObservEnum.SELECTED_DEST.getId())) {
            IndoorPoiItem poiItem = (IndoorPoiItem) observBean.getValue();
            // Coordinates index 0 becomes the first PointD component and index 1 the second, e.g.
            // [12.5, 30.0] gives PointD(12.5, 30.0).
            PointD center = new PointD(poiItem.getCenter().getCoordinates().get(0), poiItem.getCenter().getCoordinates().get(1));
            naviStartEndInfo.setEnd(center);
            naviStartEndInfo.setEndFloorId(poiItem.getFlId());
            naviStartEndInfo.setDestName(poiItem.getDisplay());
            //目的地已经确定 跳转回去
            Bundle mBundle = new Bundle();
            mBundle.putParcelable(getString(R.string.startendinfo), naviStartEndInfo);
            // The launch intent is reused as the result carrier; the caller must read the bundle
            // with the same startendinfo string resource as the key.
            Intent intent = getIntent();
            intent.putExtras(mBundle);
            IndoorSearchDestActivity.this.setResult(RESULTCODE, intent);
            finish();
        }

    }

    /**
     * 搜索成功了
     */
    @Override
    public void sucess(final String s) {
        // This callback may run off the main thread, so view changes below are posted with
        // runOnUiThread.
        hideLoadingDialog(false);
        Gson gson = new Gson();
        poiItemArrayList = gson.fromJson(s,
                new TypeToken<ArrayList<IndoorPoiItem>>() {
                }.getType());
        LogUtil.e(TAG, "搜索结果:" + s);
        // An empty JSON array "[]" gives size 0 and shows the not-found view instead of an empty
        // list.
        if (poiItemArrayList.size() == 0) {
            noData();
            return;

        }
        runOnUiThread(() -> {
            defaultSearchItemLayout.setVisibility(View.GONE);
            notFoundLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Each successful search builds a new adapter and layout manager rather than updating
            // the previous ones.
            searchResultAdapter = new IndoorSearchResultAdapter(poiItemArrayList, IndoorSearchDestActivity.this);
            recyclerView.setLayoutManager(new LinearLayoutManager(IndoorSearchDestActivity.this));
            recyclerView.setAdapter(searchResultAdapter);
        });


    }

    /**
     * 搜索失败了
     */
    @Override
    public void error(String s) {
        hideLoadingDialog(false);
        // To the user, a failed search looks the same as a search with no results.
        noData();
    }

    private void noData() {
        runOnUiThread(() -> {
            recyclerView.setVisibility(View.GONE);
            defaultSearchItemLayout.setVisibility(View.GONE);
            try {
                // The first call inflates the stub; later calls throw because the stub has left
                // the view tree, and the catch calls setVisibility, which a ViewStub forwards to
                // its inflated view, so the not-found view shows again after sucess hid it.
                notFoundLayout.inflate();
            } catch (Exception e) {
                e.printStackTrace();
                notFoundLayout.setVisibility(View.VISIBLE);
            }
        });

    }
}
