/*
 * Compound view that inflates ar_loading_layout into itself and keeps its image and text children.
 * startAnim takes the image's background as a frame animation and restarts it, stopAnim halts it
 * and drops the reference, and setProgress replaces the text.
 */
package com.garretix.waicproject.view.sacnview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.waicproject.R;

/**
 * 自定义视图，ar扫描模块，包含转圈动画和文字展示界面
 */
public class ARLoadingViewLayout extends RelativeLayout {
    private ImageView mIvAnim;
    private TextView mTvLoading;
    private AnimationDrawable animationDrawable;

    public ARLoadingViewLayout(Context context) {
        this(context,null);
    }

    public ARLoadingViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ARLoadingViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ar_loading_layout,this);

        mIvAnim = (ImageView)findViewById(R.id.iv_anim);
        mTvLoading = (TextView)findViewById(R.id.tv_loading);

    }

    /**
     * 开始播放动画
     */
    public void startAnim(){
        // The background must be an AnimationDrawable or the cast throws; it is re-read on every
        // call.
        animationDrawable = (AnimationDrawable) mIvAnim.getBackground();
        if(animationDrawable!=null){
            if(animationDrawable.isRunning()){
                // Stopping first makes start() replay from the first frame, since starting a
                // running AnimationDrawable does nothing.
                animationDrawable.stop();
            }
            animationDrawable.start();
        }
    }

    /**
     * 停止播放动画
     */
    public void stopAnim(){
        if(animationDrawable!=null&&animationDrawable.isRunning()){
            animationDrawable.stop();
            animationDrawable = null;
        }
    }

    /**
     *
     * @param progress 进度
     */
    public void setProgress(String progress){
        // The string is shown as-is, so callers format any percentage themselves.
        mTvLoading.setText(progress);
    }
}
