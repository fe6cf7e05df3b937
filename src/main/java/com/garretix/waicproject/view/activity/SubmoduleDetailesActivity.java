/*
 * Shows a detail page for one module, built in code from a server reply. The launching intent
 * supplies a guid and a title. The guid drives a GET request whose JSON body Gson parses into
 * SubmoduleDetailsBean. Its data part becomes views appended one by one to the container
 * mLlContent. The last body is kept in json, so a pull-to-refresh that returns identical text only
 * stops the spinner, while a changed body clears the container and rebuilds it. A fixed bottom
 * bar, filled from the same data, opens an AR activity behind a static running flag.
 */
package com.garretix.waicproject.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.garretix.navi.ARNaviJNIHelper;
import cn.garretix.navi.PointD;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garretix.waicproject.R;
import com.garretix.waicproject.adapter.RestaurantAdapter;
import com.garretix.waicproject.bean.SubmoduleDetailsBean;
import com.garretix.waicproject.tools.SPUtile;
import com.garretix.waicproject.tools.Tools;
import com.garretix.waicproject.view.custom.CustomTitleBarLayout;
import com.garretix.waicproject.view.dialog.CommonDialog;
import com.garretix.waicproject.view.recyclerview.OnItemClickListener;
import com.garretix.waicproject.view.weight.CustomRoundAngleImageView;
import com.garretix.waicproject.view.weight.SDNavigationLayout;
import com.garretix.waicproject.view.weight.SamplePlayerViewWrapper;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;

/**
 * Handles clicks for the title bar's back icon and the bottom experience bar, both registered in
 * onCreate.
 */
public class SubmoduleDetailesActivity extends BaseActivity implements View.OnClickListener {


    private CustomTitleBarLayout titleBarLayout;
    private LinearLayout mLlContent;
    private RelativeLayout mRlExperience;
    private TextView mTvExperience;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Link of the bottom button, stored only when the button's assort is 1.
     */
    private String linkUrl;
    /**
     * Module id from the intent, appended to the module endpoint both for the first load and for
     * every pull-to-refresh.
     */
    private String guid;
    /**
     * Body of the last successful reply; null until the first onSuccess, then used to detect an
     * unchanged refresh.
     */
    private String json;
    /**
     * At most one navigation-choice dialog is kept here; every close path dismisses it and sets
     * the field back to null.
     */
    private CommonDialog checkNaviDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submodule_detailes);
        Intent i = getIntent();
        guid = i.getStringExtra("guid");
        String title = i.getStringExtra("title");
        titleBarLayout = findViewById(R.id.title);
        titleBarLayout.getIvLeftIcon().setVisibility(View.VISIBLE);
        titleBarLayout.getIvLeftIcon().setOnClickListener(this);
        titleBarLayout.getTvTitle().setVisibility(View.VISIBLE);
        titleBarLayout.getTvTitle().setText(title);

        mLlContent = (LinearLayout)findViewById(R.id.ll_content);
        mRlExperience = (RelativeLayout)findViewById(R.id.rl_experience);
        mRlExperience.setOnClickListener(this);
        mTvExperience = (TextView)findViewById(R.id.tv_experience);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Configures the refresh widget before the first request so its listener and spinner state
        // are in place when the reply arrives.
        setRefresh();
        // Initial load; it runs without the spinner because setRefresh just set refreshing to
        // false.
        requestMessage("https://api.example/api.php/support/modules/"+guid);
    }

    private void setRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        //设置刷新控件内部进度条的颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        //设置刷新控件内部的背景颜色
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        //设置下拉刷新监听事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMessage("https://api.example/api.php/support/modules/"+guid);
            }
        });
    }


    private void requestMessage(final String url) {
        // The request is tagged with its own URL, and the URL is recorded in the base class's
        // urlTags list.
        GetRequest getRequest = OkGo.<String>get(url).tag(url);
        urlTags.add(url);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String jsonString = response.body();
                // On the first reply json is still null, so nothing is removed. Later replies
                // either stop early when unchanged or clear the old views first, so sections are
                // not appended twice.
                if (!TextUtils.isEmpty(json)) {
                    if (TextUtils.equals(jsonString, json)) {
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    mLlContent.removeAllViews();
                }
                // The body is stored before the code check, so an error reply also becomes the
                // baseline. If a refresh then returns the same error text, it returns early and no
                // second toast is shown.
                json = jsonString;
                Log.d("appdebug", "详情页面json="+json);
                Gson gson = new Gson();
                SubmoduleDetailsBean submoduleDetailsBean = gson.fromJson(json, SubmoduleDetailsBean.class);
                // Only code 200 builds the page; any other code shows the server message as a
                // toast.
                if (submoduleDetailsBean.getCode() == 200) {
                    SubmoduleDetailsBean.DataBean dataBean = submoduleDetailsBean.getData();
                    addView(dataBean);
                } else {
                    Toast.makeText(SubmoduleDetailesActivity.this, submoduleDetailsBean.getMsg(), Toast.LENGTH_SHORT).show();
                    // Code 40002 additionally clears the stored user info through SPUtile.
                    if(submoduleDetailsBean.getCode()==40002){
                        SPUtile.getInstence(SubmoduleDetailesActivity.this).clearUserInfo(SubmoduleDetailesActivity.this);
                    }
                }
                // The spinner is stopped on every onSuccess path, including the early return
                // above.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Response<String> response) {
                // Shows the error body when there is one, otherwise the message of the exception
                // attached to the response.
                if (response != null && !TextUtils.isEmpty(response.body())) {
                    String body = response.body().toString();
                    netError(body);
                } else {
                    netError(response.getException().getMessage());
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    /**
     * The call order fixes the vertical order in mLlContent: banner, sub title, navigation card,
     * store list, then description blocks. showButtomButton only changes the fixed bottom bar and
     * adds nothing to the container.
     */
    private void addView(SubmoduleDetailsBean.DataBean dataBean) {
        if(dataBean==null){
            return;
        }
        addBanner(dataBean);
        showButtomButton(dataBean);
        addSubTitle(dataBean);
        addNaviLayout(dataBean);
        addRestaurantLayout(dataBean);
        addDescription(dataBean);

    }

    private void addRestaurantLayout(SubmoduleDetailsBean.DataBean dataBean) {
        // The list and its divider are added only when support_stores holds at least one entry.
        if(dataBean!=null&&dataBean.getSupport_stores()!=null&&dataBean.getSupport_stores().size()>0){
            List<SubmoduleDetailsBean.DataBean.SupportStoresBean> list = dataBean.getSupport_stores();
            RecyclerView recyclerView =new RecyclerView(this);
            RestaurantAdapter adapter =new RestaurantAdapter(this,list);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // 坐标转换(当前项目默认使用火星坐标)
                    PointD pointD84 = new PointD(Double.valueOf(list.get(position).getLatitude()), Double.valueOf(list.get(position).getLongitude()));
                    // The store's latitude and longitude strings are parsed with Double.valueOf,
                    // latitude first, converted from WGS-84 to GCJ-02, and then passed with the
                    // store's floor and address to the indoor navigation screen.
                    PointD gcj02 = ARNaviJNIHelper.wgs84ToGcj02(pointD84);
                    IndoorHomeActivity.startIndoorHomeActivity(SubmoduleDetailesActivity.this, gcj02, list.get(position).getFloor(),list.get(position).getAddress());
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // A dp_19 gap separates the list from the section above; the list takes full width and
            // wraps its height.
            layoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.dp_19),0,0);
            mLlContent.addView(recyclerView,layoutParams);

            // Thin divider under the list: dp_329 wide, dp_1 high, centred horizontally.
            View line =new View(this);
            line.setBackgroundColor(getResources().getColor(R.color.FF98A3B1));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dp_329), (int)getResources().getDimension(R.dimen.dp_1));
            layoutParams2.gravity= Gravity.CENTER_HORIZONTAL;
            mLlContent.addView(line,layoutParams2);
        }
    }

    private void showCheckNaviDialog(final String longitude, final String latitude) {
        try {
            //提供一个能够显示不同方式导航的对话框
            if (checkNaviDialog != null) {
                // Dismisses any dialog still open, so opening the dialog twice never leaves two on
                // screen.
                checkNaviDialog.dismiss();
                checkNaviDialog = null;
            }
            // The dialog cannot be cancelled by back or an outside touch, so it closes only
            // through its cancel row or a map row. It spans the full width and is aligned to the
            // bottom.
            checkNaviDialog = new CommonDialog.Builder(this).setContentView(R.layout.sd_check_navigation_dialog_layout).setCancelable(false).fullWidth().alignBottom(true).show();
            // Each map row is hidden when Tools.isAppInstalled reports its package missing; the
            // row for an installed app stays visible.
            if (Tools.isAppInstalled(this, "com.baidu.BaiduMap")) {
            } else {
                View view = checkNaviDialog.getView(R.id.ll_baidu);
                view.setVisibility(View.GONE);
            }
            if (Tools.isAppInstalled(this, "com.autonavi.minimap")) {
            } else {
                View view = checkNaviDialog.getView(R.id.ll_gaode);
                view.setVisibility(View.GONE);
            }

            checkNaviDialog.getView(R.id.ll_cancel).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (checkNaviDialog != null) {
                                checkNaviDialog.dismiss();
                                checkNaviDialog = null;
                            }
                        }
                    }
            );
            checkNaviDialog.getView(R.id.ll_gaode).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (checkNaviDialog != null) {
                                checkNaviDialog.dismiss();
                                checkNaviDialog = null;
                            }

                            // The external map is opened only when both coordinates are non-empty.
                            // Note that latitude is passed before longitude, the reverse of this
                            // method's parameter order.
                            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                                Tools.goToGaoDeMap(SubmoduleDetailesActivity.this, latitude, longitude);
                            }
                        }
                    }
            );
            checkNaviDialog.getView(R.id.ll_baidu).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (checkNaviDialog != null) {
                                checkNaviDialog.dismiss();
                                checkNaviDialog = null;
                            }

                            if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
                                Tools.goToBaiDuMap(SubmoduleDetailesActivity.this, latitude, longitude);

                            }
                        }
                    }
            );

        } catch (Exception e) {
            // Any exception while building the dialog or finding its views is only printed, so the
            // screen keeps running without a dialog.
            e.printStackTrace();
        }
    }

    private void showButtomButton(SubmoduleDetailsBean.DataBean dataBean) {
        if (dataBean==null||dataBean.getButton()==null){
            return;
        }
        // Only assort 1 shows the bar and fills its text; for any other value the bar keeps the
        // visibility set in the layout.
        if(dataBean.getButton().getAssort()==1){
            mRlExperience.setVisibility(View.VISIBLE);
            mTvExperience.setText(dataBean.getButton().getText());
            linkUrl = dataBean.getButton().getLink_url();
        }
    }

    private void addNaviLayout(SubmoduleDetailsBean.DataBean dataBean) {
        if(dataBean==null||dataBean.getNavigation()==null){
            return;
        }
        SubmoduleDetailsBean.DataBean.NavigationBean navigation = dataBean.getNavigation();
        SDNavigationLayout navigationLayout =new SDNavigationLayout(this);
        navigationLayout.setTime(navigation.getActivity_time());
        navigationLayout.setAddress(navigation.getAddress());
        // The navigation card gets the longitude first, then the latitude, exactly as this data
        // provides them.
        navigationLayout.setNaviButton(navigation.getLongitude(), navigation.getLatitude());
        // The card is added with MATCH_PARENT for both width and height.
        mLlContent.addView(navigationLayout,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addSubTitle(SubmoduleDetailsBean.DataBean dataBean) {
        if(dataBean==null||TextUtils.isEmpty(dataBean.getSub_title())){
            return;
        }
        TextView textView =new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The dp_5 dimension converted to pixels is passed to setTextSize, which treats it as
        // scaled pixels. The same sizing is used for every text view built here.
        textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_5));
        textView.getPaint().setFakeBoldText(true);
        layoutParams.setMargins((int)getResources().getDimension(R.dimen.dp_15), (int) getResources().getDimension(R.dimen.dp_19),0,(int)getResources().getDimension(R.dimen.dp_14));
        textView.setText(dataBean.getSub_title());
        textView.setTextColor(getResources().getColor(R.color.FF58677C));
        mLlContent.addView(textView,layoutParams);
    }

    private void addDescription(SubmoduleDetailsBean.DataBean dataBean) {
        if(dataBean.getDescription()==null){
            return;
        }

        // Each description block adds its title, then its intro entries in list order.
        for (SubmoduleDetailsBean.DataBean.DescriptionBean descriptionBean : dataBean.getDescription()) {
            addDescriptionTitle(descriptionBean.getTitle());
            for (SubmoduleDetailsBean.DataBean.DescriptionBean.IntroBean introBean : descriptionBean.getIntro()) {
                // Assort 0 is plain text, 1 is an image URL in content, and 2 is a list of title
                // and content pairs; any other assort adds nothing.
                if(introBean.getAssort()==0){
                    addDescriptionText(introBean.getContent());
                }else if(introBean.getAssort()==1){
                    addDescriptionImage(introBean.getContent());
                }else if(introBean.getAssort()==2){
                    addDescriptionItems(introBean.getItems());
                }
            }
        }


    }

    private void addDescriptionItems(List<SubmoduleDetailsBean.DataBean.DescriptionBean.IntroBean.Items> list) {
        if(list!=null&&list.size()>0){
            for (SubmoduleDetailsBean.DataBean.DescriptionBean.IntroBean.Items items : list) {
                // Title and content are joined with three spaces. For example, title "Hours" and
                // content "9-5" give "Hours   9-5", and the spans below cover indices 0 to 5, so
                // only "Hours" is coloured and bold.
                SpannableString spannableString = new SpannableString(items.getI_title()+"   "+items.getI_content());
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
                // either edge of the title.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#58677C")), 0, items.getI_title().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(boldSpan,0,items.getI_title().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                TextView textView = new TextView(this);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.setMargins(0,(int)getResources().getDimension(R.dimen.dp_15),0,0);
                textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_5));
                textParams.setMargins((int)getResources().getDimension(R.dimen.dp_15),0,(int)getResources().getDimension(R.dimen.dp_15),0);
                textView.setText(spannableString);
                textView.setTextColor(getResources().getColor(R.color.FF98A3B1));
                mLlContent.addView(textView, textParams);
            }
        }
    }

    private void addDescriptionImage(String url) {
        if(TextUtils.isEmpty(url)){
            return;
        }
        // The rounded image view needs an AttributeSet, so one is built from the description_image
        // layout resource through an XmlPullParser.
        XmlPullParser xmlPullParser = getResources().getXml(R.layout.description_image);
        AttributeSet attributeSet = Xml.asAttributeSet(xmlPullParser);
        CustomRoundAngleImageView   imageView =new CustomRoundAngleImageView (this, attributeSet);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.dp_330), getResources().getDimensionPixelOffset(R.dimen.dp_206));
        layoutParams.setMargins(getResources().getDimensionPixelOffset(R.dimen.dp_15), getResources().getDimensionPixelOffset(R.dimen.dp_14), 0, 0);
        mLlContent.addView(imageView, layoutParams);
        // The view is added before the image loads. It shows the placeholder shape until the load
        // finishes, the error image on failure, and it caches on disk and centre-crops to the
        // fixed dp_330 by dp_206 box.
        Glide.with(this).load(url).apply(new RequestOptions()
                .placeholder(R.drawable.eeeeee_image_shape)
                .error(R.mipmap.image_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().centerCrop())
        ).into(imageView);
    }

    private void addDescriptionText(String content) {
        if(TextUtils.isEmpty(content)){
            return;
        }
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_5));
        textParams.setMargins((int)getResources().getDimension(R.dimen.dp_15),0,(int)getResources().getDimension(R.dimen.dp_15),0);
        textView.setText(content);
        textView.setTextColor(getResources().getColor(R.color.FF98A3B1));
        mLlContent.addView(textView, textParams);
    }

    private void addDescriptionTitle(String title) {
        if(TextUtils.isEmpty(title)){
            return;
        }
        TextView textView = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setTextSize(getResources().getDimensionPixelSize(R.dimen.dp_5));
        textView.getPaint().setFakeBoldText(true);
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.dp_15), (int) getResources().getDimension(R.dimen.dp_19), 0, (int) getResources().getDimension(R.dimen.dp_14));
        textView.setText(title);
        textView.setTextColor(getResources().getColor(R.color.FF58677C));
        mLlContent.addView(textView, layoutParams);
    }

    private void addBanner(SubmoduleDetailsBean.DataBean dataBean) {
        // Without a banner URL the page starts directly with the next section.
        if(TextUtils.isEmpty(dataBean.getBanner_url())){
            return;
        }
        ImageView banner = new ImageView(this);
        // Full width with a fixed dp_175 height, so the banner keeps its space while Glide is
        // still loading.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.dp_175));
        mLlContent.addView(banner, layoutParams);
        Glide.with(this).load(dataBean.getBanner_url()).apply(new RequestOptions()
                .placeholder(R.drawable.eeeeee_image_shape)
                .error(R.mipmap.image_error)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions().centerCrop())
        ).into(banner);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dark status bar font is applied again on every resume, after returning from a
        // launched activity.
        if (immersionBar != null) {
            immersionBar.statusBarDarkFont(true).init();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_iv_left_icon) {
            finish();

        } else if (id == R.id.rl_experience) {
            // The static running flag is set before startActivity, so repeated taps start the AR
            // activity only once while the flag stays true.
            if(!SamplePlayerViewWrapper.getRunning()){
                SamplePlayerViewWrapper.setRunning(true);
                Intent intent =new Intent(this, ARScanDishesSightseeingActivity.class);
                startActivity(intent);
            }
        }
    }

}
