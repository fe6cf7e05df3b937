/*
 * Fakes endless paging by reporting Integer.MAX_VALUE pages and mapping each position onto the
 * real item count, reusing views that destroyItem removed. A reflected custom scroller sets the
 * paging animation time. A Handler chain drives auto-paging: startLooper posts a delayed message,
 * and handling it calls startLooper again, which advances one page and reposts. Touch stops the
 * chain on down and restarts it on release, while activity lifecycle callbacks remove pending
 * messages on pause and repost on resume. The context must be an Activity, because setAdapter and
 * startLooper cast it.
 */
package com.garretix.waicproject.view.custom.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

//banner页面显示，负责实行无限轮播，以及轮播定时
public class BannerViewPager extends ViewPager {
    private BannerImpAdapter mBannerImpAdapter;
    /**
     * Single message type, used both to post loop steps and to cancel them.
     */
    private int BANNER_LOOPER_MSG = 0x01;
    private int mCurrentPosition = 0;
    private int mLooperTime = 2500;
    private BannerScroller mScroller;
    private Context context;
    /**
     * Views removed by destroyItem, handed out again by getHolderView once they have no parent.
     */
    private List<View> mHolderView = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by startLooper and not cleared in this class, so it reports whether looping has ever
     * been started.
     */
    private boolean isRuning = false;

    public boolean isRuning() {
        return isRuning;
    }

    public BannerViewPager(Context context) {
        this(context,null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        try {
            // Replaces ViewPager's private mScroller with a BannerScroller so that
            // setScrollerDuraton controls the paging animation time. If the field lookup fails,
            // the stack trace is printed and the default scroller stays in place.
            Field filde = ViewPager.class.getDeclaredField("mScroller");
            mScroller = new BannerScroller(context);
            filde.setAccessible(true);
            filde.set(this,mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the item adapter in the endless BannerAdapter, then re-registers the lifecycle
     * callbacks. Unregistering first keeps repeated setAdapter calls from registering the same
     * callback twice.
     */
    public void setAdapter(BannerImpAdapter mBannerImpAdapter){
        this.mBannerImpAdapter = mBannerImpAdapter;
        setAdapter(new BannerAdapter());
        ((Activity)getContext()).getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ((Activity)getContext()).getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new BannerActivityLifecycle(){
        @Override
        public void onActivityResumed(Activity activity) {
            // Callbacks arrive for every activity in the app, so only the one hosting this view is
            // acted on. Resume clears any pending loop message and posts a fresh one after
            // mLooperTime.
            if (activity == getContext()){
                if (mLoopHandler != null){
                    mLoopHandler.removeMessages(BANNER_LOOPER_MSG);
                    mLoopHandler.sendEmptyMessageDelayed(BANNER_LOOPER_MSG, mLooperTime);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == getContext()){
                // Unregistering on destroy drops the application's reference to this callback and,
                // through it, to the view.
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (activity == getContext()){
                try {
                    if (mLoopHandler != null){
                        // Removing pending messages halts paging while the activity is paused. The
                        // handler is kept, so resume can repost.
                        mLoopHandler.removeMessages(BANNER_LOOPER_MSG);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    public void setScrollerDuraton(int duraton){
        mScroller.setScrollerDuration(duraton);
    }


    /**
     * The first call only creates the handler; each later call made while a handler exists
     * advances one page. Either way a message is posted, and handling it calls this method again.
     * With 2000 ms, for example, the page moves at 2 s, 4 s and 6 s after the first call.
     */
    public void startLooper(int looperTime){
        isRuning = true;
        mLooperTime = looperTime;
        if(mLoopHandler == null) {
            mLoopHandler = new LoopHandler((Activity) context);
        }else{
            setCurrentItem(getCurrentItem() + 1);
        }
        mLoopHandler.sendEmptyMessageDelayed(BANNER_LOOPER_MSG,mLooperTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopdLooper();
    }

    public void stopdLooper(){
        if(mLoopHandler != null){
            mLoopHandler.removeMessages(BANNER_LOOPER_MSG);
            // Nulling the handler makes the next startLooper create a new one and wait a full
            // interval instead of jumping a page at once.
            mLoopHandler = null;
        }
    }


    //获取一个ViewPager缓存的view
    public View getHolderView(){
        // Returns the first cached view with no parent, or null when none is free; getView then
        // has to build a new view.
        for(View view : mHolderView){
            if(view.getParent() == null){
                return view;
            }
        }
      return null;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout srl){
        swipeRefreshLayout = srl;
    }

    class BannerAdapter extends PagerAdapter{

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            /*页数为Integer.MAX_VALUE以实现无限轮播，这里对真实数量取余*/
            View view = mBannerImpAdapter.getView(position%mBannerImpAdapter.getCount(), getHolderView());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // removeView runs first, so the cached view has no parent and getHolderView can hand
            // it out again.
            container.removeView((View) object);
            /*将destroy掉的view加入到缓存中*/
            mHolderView.add((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            /*判断instantiateItem方法返回的对象和当前的view是否相同*/
            return view ==  object;
        }
    }


    //handler使用弱引用避免泄露
    private LoopHandler mLoopHandler;

    class LoopHandler extends Handler {

        private WeakReference<Activity> activitys = null;

        public LoopHandler(Activity activity){
            activitys = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped and nothing is reposted,
            // which ends the chain.
            if (activitys.get()!=null) {
                if (msg.what == BANNER_LOOPER_MSG){
                    startLooper(mLooperTime);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        Log.d("banner","onInterceptTouchEvent，action = "+action);
        // Down stops the loop and keeps pull-to-refresh from taking the gesture, and move keeps
        // refresh disabled. Any other action, such as up or cancel, re-enables refresh and
        // restarts the loop; after a down this creates a fresh handler and waits one interval.
        if(action == MotionEvent.ACTION_DOWN){
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setEnabled(false);
            }
            stopdLooper();
        }else if(action == MotionEvent.ACTION_MOVE){
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setEnabled(false);
            }
        }else{
            if(swipeRefreshLayout != null){
                swipeRefreshLayout.setEnabled(true);
            }
            startLooper(mLooperTime);
        }
        // The event is always passed on to ViewPager, so manual swiping still works.
        return super.onTouchEvent(ev);
    }
}
