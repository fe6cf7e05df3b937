/*
 * Scan screen that inflates ar_scan_layout and animates a scan line sliding down a fixed span,
 * over and over. startAnim builds an endless linear translation of the line. Its update listener
 * starts a short alpha fade during the last tenth of each pass. stopAnim ends and discards both
 * animators, so a later startAnim builds fresh ones. The travel distance and the timing both come
 * from the span computed in the constructor. setTipsImage swaps the hint image, and a click
 * callback interface is declared for hosts.
 */
package com.garretix.waicproject.view.sacnview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garretix.waicproject.R;
import com.garretix.waicproject.tools.LogUtile;

/**
 * 自定义视图，用于ar开始扫描界面
 */
public class ARScanViewLayout extends RelativeLayout implements View.OnClickListener {
    private ImageView mArScanNei;
    private ImageView mArScanWai;
    private ImageView mArLine;
    private MaskableFrameLayout mMaskableFrameLayout;

    private ImageView mIvTips;

    private TranslateAnimation mLineDownAnimation;
    private TranslateAnimation mLineUpAnimation;
    private RotateAnimation mWaiScanRotateToLeftAnimation;
    private RotateAnimation mWaiScanRotateToRightAnimation;

    private AnimatorSet waiScanAnimatorSet;
    private ObjectAnimator objectLine;
    private ObjectAnimator objectLineA;
    /**
     * Duration of one pass of the line in milliseconds, set by startAnim and reused to size the
     * fade.
     */
    private long animatorTime;

    //动画flag
    private boolean isAnimator = false;
    /**
     * Share of the travel at the end of each pass during which the line fades; it is also the
     * fade's share of the pass duration.
     */
    private float startAlphaFlag = 0.1f;   //0-1
    //自定义控件的参数
    private float mMaskableHeight;
    private float mLineHeight;
    //ar动画回调接口
    private ARScanViewLisener arScanViewLisener;

    public void setArScanViewLisener(ARScanViewLisener arScanViewLisener) {
        this.arScanViewLisener = arScanViewLisener;
    }

    public ARScanViewLayout(Context context) {
        this(context,null);
    }

    public ARScanViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ARScanViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //Resource:  R.layout.ar_scan_layout 即被引用的布局文件
        //Root 即要添加布局的父布局
        inflate(context, R.layout.ar_scan_layout,this);
        mArScanNei = (ImageView)findViewById(R.id.iv_ar_scan_nei);
        mArScanWai = (ImageView)findViewById(R.id.iv_ar_scan_wai);
        mArLine = (ImageView)findViewById(R.id.iv_ar_scan_line);
        mIvTips = (ImageView)findViewById(R.id.iv_tips);

        mMaskableFrameLayout = (MaskableFrameLayout)findViewById(R.id.m_mf);

        mLineHeight = context.getResources().getDimension(R.dimen.dp_10);
        // Travel distance is the dp_240 dimension less the line's dp_10 height, in pixels: 480px
        // and 20px give 460px.
        mMaskableHeight = context.getResources().getDimension(R.dimen.dp_240)-mLineHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 设置提示图片
     */
    public void setTipsImage(int srcId){
        mIvTips.setImageResource(srcId);
    }
    /**
     * 开始扫描动画
     */
    public void startAnim(){
        // Allows 3.5 ms per pixel of travel, so 460px gives a 1610 ms pass and the line keeps a
        // fixed pixel speed.
        animatorTime = (long) (mMaskableHeight*3.5);
        // Moves the line from mMaskableHeight pixels above its laid-out position down to that
        // position.
        PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat("TranslationY",-mMaskableHeight,0);
        objectLine = ObjectAnimator.ofPropertyValuesHolder(mArLine,translateY);
        objectLine.setRepeatCount(ValueAnimator.INFINITE);
        objectLine.setInterpolator(new LinearInterpolator());
        objectLine.setDuration(animatorTime);
        objectLine.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Shows the line when the animation begins, whatever visibility it had before.
                mArLine.setVisibility(View.VISIBLE);
            }
        });

        objectLine.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // True once the line is in the last 10% of its travel, for example past -46px when
                // the span is 460px.
                if(value>-(startAlphaFlag* mMaskableHeight)){
                    // The flag limits the fade to one start per pass, because this listener runs
                    // on every frame.
                    if(!isAnimator){
                        isAnimator = true;
                        // The fade animator is built once and reused on every pass until stopAnim
                        // clears it.
                        if(objectLineA==null){
                            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("Alpha",1.0f,0.3f);
                            objectLineA = ObjectAnimator.ofPropertyValuesHolder(mArLine,alpha);
                            // The fade lasts a tenth of the pass (161 ms out of 1610 ms), which
                            // matches the time left before the line reaches the bottom.
                            objectLineA.setDuration((long) (animatorTime*startAlphaFlag));
                            objectLineA.setInterpolator(new LinearInterpolator());
                            objectLineA.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Resets the line to full opacity so each pass starts opaque
                                    // rather than at 0.3.
                                    mArLine.setAlpha(1.0f);
                                }
                            });
                        }
                        objectLineA.start();
                    }
                }else{
                    // Re-arms the fade once a repeat has moved the line back above the threshold.
                    if(isAnimator){
                        isAnimator = false;
                    }
                }
            }
        });
        objectLine.start();

        startWaiScanAnimation();
    }

    /**
     * 停止扫描动画
     */
    public void stopAnim(){
        LogUtile.d("garretix_debug","停止动画");
        if(objectLine!=null){
            objectLine.end();
            // Nulling the field makes the next startAnim create new animators instead of reusing
            // these.
            objectLine = null;
        }
        if(objectLineA!=null){
            // If the fade is running, ending it also runs its end listener, which resets the line
            // to full opacity.
            objectLineA.end();
            objectLineA = null;
        }
    }

    private void startWaiScanAnimation(){
    }

    /**
     * 扫描界面的点击回调接口
     */
    public interface ARScanViewLisener{
        void onClickARScanView();
    }
}
