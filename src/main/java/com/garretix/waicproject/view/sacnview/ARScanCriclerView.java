/*
 * Container that, after its children draw, cuts a transparent circle out of its centre. The
 * circle's size comes from the ascCriclerRadius attribute, read once in the constructor. A
 * software layer gives the view its own bitmap so the erase in dispatchDraw clears this view's
 * pixels.
 */
package com.garretix.waicproject.view.sacnview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.garretix.waicproject.R;

public class ARScanCriclerView extends RelativeLayout {
    private Context mContext;
    private Paint paint;
    private float mCriclerRadius =0f;
    private float mHeightPosition = 0f;
    private int screeWidthOrHeight;


    public ARScanCriclerView(Context context) {
        this(context,null);
    }

    public ARScanCriclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ARScanCriclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        paint = new Paint();
        paint.setAntiAlias(true);  //设置抗锯齿，使得绘制的轮廓分明
        // A software layer gives the view an offscreen bitmap, so the CLEAR transfer mode in
        // dispatchDraw erases to transparent within this view's own pixels.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE,null);

        initAttrs(attrs);

    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs,R.styleable.ARScanCriclerView);
        // Both default to 0 when unset.
        mCriclerRadius = typedArray.getDimension(R.styleable.ARScanCriclerView_ascCriclerRadius,mCriclerRadius);
        mHeightPosition = typedArray.getDimension(R.styleable.ARScanCriclerView_ascHeightPosition,mHeightPosition);
        // recycle returns the TypedArray to the system's pool, so it must not be read after this
        // line.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        getScreeWidth();
        //钩选部分 画一个黑色的圆形
        paint.setColor(Color.parseColor("#000000"));
        // The attribute is halved, so it acts as the circle's diameter: 200px gives a radius of
        // 100.
        float radius = mCriclerRadius / 2.0f;
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        //去掉黑色阴影
        int radius_small = (int) (radius*0.97);
        // Shrunk to 97% and truncated to int, so a radius of 100 becomes 97px; the circle sits at
        // the view's centre.
        canvas.drawCircle(cx,cy,radius_small,paint);
        //Xfermode即apply渲染模式
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setColor(Color.BLUE);
        // Redrawing the same circle with CLEAR erases both the black disc and whatever children
        // drew there, leaving a transparent hole.
        canvas.drawCircle(getWidth()/2,getHeight()/2,radius_small,paint);
    }




    /**
     * 获取当前的屏幕宽高
     */
    public void getScreeWidth(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Keeps the shorter screen side in either orientation, so 1080x1920 gives 1080.
        screeWidthOrHeight = (height>width)?width:height;
    }

}
