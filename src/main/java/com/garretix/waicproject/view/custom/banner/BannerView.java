/*
 * Inflates a layout holding the looping pager and reads the loop interval, scroll duration and
 * width/height proportion from XML attributes. When both proportions are set, it sizes itself from
 * them. setAdapter hands the item adapter to the pager and, if an indicator is given, links it
 * with the real item count. startLooper then starts timed paging with the interval read here.
 */
package com.garretix.waicproject.view.custom.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garretix.waicproject.R;

/**包裹ViewPager的控件，负责管理banner控件
 *
 */
public class BannerView extends RelativeLayout {

    private BannerViewPager mViewPager;
    private BannerIndicator mBannerIndicator;//小圆点指示器
    private Context mContext;
    private int mLooperTime;//轮播时间
    private int mScrollerTime;//滚动时间
    private BannerImpAdapter mAdapter;
    private float mWidthProportion;
    private float mHeightProportion;
    private SwipeRefreshLayout swipeRefreshLayout;


    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // The layout must contain R.id.view_pager. initAttrs runs before initView so the scroll
        // duration is already known when it is applied to the pager.
        inflate(context, R.layout.banner_view,this);
        initAttrs(attrs);
        initView();
    }

    public BannerView(Context context, AttributeSet attrs) {
        this( context,  attrs,0);
    }

    public BannerView(Context context) {
        this(context,null);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = mContext.obtainStyledAttributes(attrs, R.styleable.BannerView);
        mLooperTime = ta.getInt(R.styleable.BannerView_looperTime, 2000/*默认轮播时间*/);
        mScrollerTime = ta.getInt(R.styleable.BannerView_scrollerTime, 2000//默认滚动时间
        );
        // Each proportion defaults to its current value, 0, so unless both attributes are given
        // onMeasure keeps the normal measured size.
        mWidthProportion = ta.getFloat(R.styleable.BannerView_widthProp, mWidthProportion);
        mHeightProportion = ta.getFloat(R.styleable.BannerView_heightProp, mHeightProportion);
        ta.recycle();
    }

    private void initView() {
        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setScrollerDuraton(mScrollerTime);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /*待测试，感觉有些问题*/
        if (mWidthProportion != 0 && mHeightProportion != 0){
            int specWith = MeasureSpec.getSize(widthMeasureSpec);
            // Height follows the measured width scaled by height/width. For example, width 1080
            // with widthProp 16 and heightProp 9 gives 1080*9/16 = 607.
            int specHeight = (int) (specWith * mHeightProportion / mWidthProportion);
            setMeasuredDimension(specWith, specHeight);
        }
    }

    /**
     * The pager disables this refresh layout while the banner is being touched, so a vertical drag
     * on the banner does not trigger a refresh.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout srl){
        mViewPager.setSwipeRefreshLayout(srl);
    }

    public void setAdapter(BannerImpAdapter mAdapter, BannerIndicator mBannerIndicator) {
        this.mAdapter = mAdapter;
        this.mBannerIndicator = mBannerIndicator;
        mViewPager.setAdapter(mAdapter);
        initPointIndicator();
    }

    private void initPointIndicator() {
        // getCount is called even when no indicator is passed, so the adapter must not be null.
        int count = mAdapter.getCount();
        if(mBannerIndicator != null){
            mBannerIndicator.setUpWidthViewPager(mViewPager,count);
        }
    }

    public void startLooper() {
        mViewPager.startLooper(mLooperTime);
    }

    public boolean isRuning(){
        return mViewPager.isRuning();
    }
}
