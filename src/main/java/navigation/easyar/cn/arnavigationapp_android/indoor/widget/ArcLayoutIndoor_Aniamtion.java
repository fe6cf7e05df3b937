/*
 * Animates a RelativeLayout's height over 300 ms between a base height and a taller height when
 * its mode changes. changeLayoutScreenOrientation raises the layoutModeIsChanging flag and starts
 * a linear ValueAnimator, whose frames write the progress value defaultN and invalidate.
 * dispatchDraw then calls drawLayout, which turns progress into a height and reapplies the layout
 * parameters cached by onLayout. When the animation reaches its end value, it records the new
 * mode, and a Handler clears the flag 10 ms later, which stops further resizing. onMeasure must
 * run before a switch, since it fixes the base height and the per-step increment.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import navigation.easyar.cn.arnavigationapp_android.common.util.CommonUtil;

public class ArcLayoutIndoor_Aniamtion extends RelativeLayout {
    public static final String TAG = "ArcLayoutIndoor";
    private int width, height;
    private boolean firstGetHeight = true;

    private int[] screen;

    private ViewGroup.LayoutParams layoutParams;

    private ScaleAnimationListener scaleAnimationListener;
    private Handler delayHandler;

    /**
     * Animated progress from 0 (base height) to defaultM (full height); drawLayout multiplies it
     * by aveNum.
     */
    private float defaultN = 100;
    private float defaultM = 100;

    private boolean layoutModeIsChanging = false;
    /**
     * Mode codes accepted by changeLayoutScreenOrientation; the view starts in LayoutHalf.
     */
    public static int LayoutHalf = 1;
    public static int LayoutMatch = 0;
    private int layoutCurrentMode = LayoutHalf ;
    private boolean firstDraw = true;
    private int orignalHeight;

    private float aveNum;
    private float marginTop = 0;
    private boolean scaleAnimSwitch = true;

    public ArcLayoutIndoor_Aniamtion(Context context) {
        super(context);
        delayHandler = new Handler();
        init(context, null);
    }

    public ArcLayoutIndoor_Aniamtion(Context context, AttributeSet attrs) {
        super(context, attrs);
        delayHandler = new Handler();
        init(context, attrs);
        // Only this constructor sets marginTop; the one-argument constructor leaves it at 0.
        marginTop = CommonUtil.dpToPx(context,20);
    }





    private void init(Context context, AttributeSet attrs) {
        // The cast requires the view to be created with an Activity context, otherwise it throws
        // ClassCastException.
        screen = CommonUtil.getAbsoluteScreen((Activity) context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        // Height is fixed at 300 dp whatever was measured, and only the first pass stores it as
        // the base height.
        height = CommonUtil.dpToPx(getContext(),300);
        if(firstGetHeight) {
            orignalHeight = height;
            firstGetHeight = false;
            // Float division spreads the gap between screen[1] and the base height over defaultM
            // steps; for example screen[1] 1900 and base 900 give (1900 - 900) / 100 = 10 px per
            // step.
            aveNum = (screen[1] - orignalHeight) / defaultM;
        }
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutParams =  getLayoutParams();
        // Caches the parameters that drawLayout later mutates, and forces the width to screen[0]
        // on every layout pass.
        layoutParams.width = screen[0];
    }

    /**
     * 横竖屏切换
     * @param layoutMode
     */
    public void changeLayoutScreenOrientation(int layoutMode){
        // A request for the current mode, or any request while an animation is still flagged, does
        // nothing; the match switch also needs scaleAnimSwitch to be true.
        if(layoutCurrentMode != layoutMode) {
            firstDraw = false;
            if(layoutMode == LayoutMatch&&scaleAnimSwitch&& !isLayoutModeIsChanging()) {
                layoutModeIsChanging = true;
                // Grows from progress 0 to 100 in 300 ms; with linear interpolation, 150 ms in
                // gives defaultN 50, halfway between the two heights.
                final ValueAnimator animator = ValueAnimator.ofFloat(0, defaultM);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        defaultN = (float) animation.getAnimatedValue();
                        invalidate();
                        // Exact float comparison works because the final frame reports the end
                        // value itself; only then are the mode, the flag reset and onScaleFinish
                        // handled.
                        if (defaultN == defaultM) {
                            layoutCurrentMode = LayoutMatch;
                            // Posted on a fresh Handler, so destroy() does not remove this
                            // callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layoutModeIsChanging = false;
                                }
                            }, 10);
                            if (scaleAnimationListener != null) {
                                scaleAnimationListener.onScaleFinish();
                            }
                            animator.cancel();
                        }
                    }
                });
                animator.start();
            }else if(layoutMode == LayoutHalf&& !isLayoutModeIsChanging()) {
                layoutModeIsChanging = true;
                // Shrinks from progress 100 back to 0 over the same 300 ms.
                final ValueAnimator animator = ValueAnimator.ofFloat(defaultM, 0);
                animator.setDuration(300);
                animator.setInterpolator(new LinearInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        defaultN = (float) animation.getAnimatedValue();
                        invalidate();
                        // Reaching 0 records LayoutHalf and schedules the flag reset, but no
                        // listener callback runs at this end.
                        if(defaultN == 0) {
                            layoutCurrentMode = LayoutHalf;
                            // After destroy() the handler is null and this step is skipped.
                            if (delayHandler != null) {
                                delayHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        layoutModeIsChanging = false;
                                    }
                                }, 10);
                            }
                            animator.cancel();
                        }else if(defaultN == defaultM){
                            if (scaleAnimationListener != null) {
                                scaleAnimationListener.onScaleStart();
                            }
                        }
                    }
                });
                animator.start();
            }

        }


    }

    /**
     *  根据当前缩放进度调整布局高度
     */
    private void drawLayout() {

        if(layoutModeIsChanging) {
            float aveNumN = aveNum*defaultN;

            // With aveNum 10, defaultN 100 gives 900 + 1000 = 1900 px, 50 gives 1400 px, and 0
            // gives back 900 px.
            int heightn = orignalHeight + (int) (aveNumN);
            layoutParams.height = heightn;
            // setLayoutParams requests a new layout pass; this relies on onLayout having cached
            // layoutParams first.
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Applies the height for the current animated progress before the children are drawn.
        drawLayout();
        super.dispatchDraw(canvas);

    }

    public boolean isLayoutModeIsChanging(){
        return layoutModeIsChanging;
    }

    public float getMarginTop(){
        return marginTop;
    }
    public boolean getScaleAnimSwitch() {
        return scaleAnimSwitch;
    }

    public void setScaleAnimSwitch(boolean scaleAnimSwitch) {
        this.scaleAnimSwitch = scaleAnimSwitch;
    }

    public void destroy(){
        scaleAnimationListener = null;
        // Must be called at most once, since the handler is nulled right after its callbacks are
        // dropped.
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler = null;
    }

    public interface ScaleAnimationListener {
        void onScaleStart();
        void onScaleFinish();
    }

    public void setScaleAnimationListener(ScaleAnimationListener listener) {
        this.scaleAnimationListener = listener;
    }

}
