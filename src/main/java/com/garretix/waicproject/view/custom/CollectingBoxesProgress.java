/*
 * Draws a horizontal progress track, a gradient fill line and a marker bitmap that slides to the
 * end of the fill, with label text over the marker. startRun animates the filled fraction from 0
 * to a target, and each animator update stores the fraction and invalidates the view. onDraw then
 * works out the track ends from the view width, the marker's half width and half the stroke width.
 * The label text is asked for from the registered listener on every draw. The cbpCircular and
 * cbpBounds attributes are read in the constructor before any paint is set up.
 */
package com.garretix.waicproject.view.custom;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.garretix.waicproject.R;

/**
 * 采集宝箱进度条控件
 */

public class CollectingBoxesProgress extends View {
    private Paint outerPaint;
    private Paint innerPaint;
    private Paint textPaint;
    private boolean mPiantCircular = true;
    /**
     * Semi-transparent colour used for the unfilled track.
     */
    private int mInnerColor = 0x4D5B5B5B;
    /**
     * Stroke width in px. The cbpBounds attribute overrides it before any paint is built.
     */
    private float mPiantBounds = 6;
    /**
     * Half the stroke width, used to inset the line ends so the rounded caps stay inside the track
     * area.
     */
    private float mPiantHalfBounds;
    private Context context;
    private Bitmap bitmap;
    /**
     * Holds half of the marker bitmap's width, the distance from the marker's left edge to its
     * centre.
     */
    private int bitmapWidth;
    /**
     * The gradient needs the view's width, which is known only once drawing starts, so it is built
     * on the first onDraw and kept, even if the view is later resized.
     */
    private boolean isFrist = true;
    /**
     * Filled fraction from 0 to 1, set by the animator.
     */
    private float percent;
    private float progressStartX;
    private float progressEndX;
    private float progressWidth;
    private CollectionBoxesLisener collectionBoxesLisener;

    public CollectingBoxesProgress(Context context) {
        this(context, null);
    }

    public CollectingBoxesProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectingBoxesProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initAttrs(attrs);
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(mInnerColor);
        innerPaint.setStrokeWidth(mPiantBounds);
        if (mPiantCircular) {
            innerPaint.setStrokeCap(Paint.Cap.ROUND);
            innerPaint.setStrokeJoin(Paint.Join.ROUND);
        }
        innerPaint.setStyle(Paint.Style.STROKE);

        outerPaint = new Paint();
        outerPaint.setAntiAlias(true);
        outerPaint.setStrokeWidth(mPiantBounds);
        if (mPiantCircular) {
            outerPaint.setStrokeCap(Paint.Cap.ROUND);
            outerPaint.setStrokeJoin(Paint.Join.ROUND);
        }
        outerPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(getResources().getDimension(R.dimen.sp_12));
        textPaint.setAntiAlias(true);
        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.progress_kuang);
        mPiantHalfBounds = mPiantBounds / 2;
        bitmapWidth = bitmap.getWidth() / 2;
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CollectingBoxesProgress);
        mPiantCircular = ta.getBoolean(R.styleable.CollectingBoxesProgress_cbpCircular, mPiantCircular);
        // Read before the paints are built, because the constructor copies stroke width and cap
        // style into them only once.
        mPiantBounds = ta.getDimension(R.styleable.CollectingBoxesProgress_cbpBounds, mPiantBounds);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isFrist) {
            isFrist = false;
            Shader shader = new LinearGradient(0, getHeight() / 2, getWidth(), getHeight() / 2, 0xFFFFAE68, 0xFFFF7226, Shader.TileMode.CLAMP);
            outerPaint.setShader(shader);
        }
        String percentValue = "0";
        progressWidth = getWidth() - bitmap.getWidth();
        progressStartX = 0 + mPiantHalfBounds + bitmapWidth;
        // The track is inset by half the marker width plus half the stroke at each end, and sits
        // just below the marker bitmap.
        progressEndX = getWidth() - mPiantHalfBounds - bitmapWidth;
        //画进度的背景颜色
        canvas.drawLine(progressStartX, (0 + mPiantHalfBounds + bitmap.getHeight()), progressEndX, (0 + mPiantHalfBounds + bitmap.getHeight()), innerPaint);

        if (collectionBoxesLisener != null) {
            // Without a listener the label stays "0".
            percentValue = collectionBoxesLisener.setTextProgress(percent);
        }

        // Example: a track from x 23 to x 277 and percent 0.5 give (277 - 23) *
        // 0.5 + 23 = 150.
        float progressEndX = (this.progressEndX - progressStartX) * percent + progressStartX;
        //先判断进度是否等于0
        if (percent == 0) {
            // At zero the marker sits at the left edge; progressEndX equals progressStartX here,
            // so textX becomes half the marker width minus half the text width, centring the label
            // over the marker.
            canvas.drawBitmap(bitmap, 0, 0, innerPaint);
            Rect r = new Rect();
            textPaint.getTextBounds(percentValue, 0, percentValue.length(), r);
            int textX = (int) (progressEndX - progressStartX - r.width() / 2 + bitmapWidth);
            //计算baseline
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            // Example: font top -14, bottom 4 and a 40 px marker give 18 / 2 - 4 + 10 = 15 px from
            // the view top.
            int baseline = (fm.bottom - fm.top) / 2 - fm.bottom + bitmapWidth / 2;
            canvas.drawText(percentValue, textX, baseline, textPaint);
        } else {
            //画进度
            canvas.drawLine(0 + mPiantHalfBounds + bitmapWidth, (0 + mPiantHalfBounds + bitmap.getHeight()), progressEndX, (0 + mPiantHalfBounds + bitmap.getHeight()), outerPaint);
            // The marker's left edge is half its width before the fill end, so its centre sits on
            // the end of the fill, and the label below is centred on the same x.
            canvas.drawBitmap(bitmap, progressEndX - bitmapWidth, 0, innerPaint);
            Rect r = new Rect();
            textPaint.getTextBounds(percentValue, 0, percentValue.length(), r);
            int textX = (int) (progressEndX - r.width() / 2);
            //计算baseline
            Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
            int baseline = (fm.bottom - fm.top) / 2 - fm.bottom + bitmapWidth / 2;
            canvas.drawText(percentValue, textX, baseline, textPaint);
        }

    }

    private void setCurrentProgress(float percent) {
        this.percent = percent;
        invalidate();
    }

    /**
     * 开启属性动画
     */
    public void startRun(float progress) {
        // Each call animates from 0 to the target, so the bar refills from empty; the duration
        // scales with the target, e.g. 0.75 runs 1500 ms, keeping the fill speed steady.
        ValueAnimator valueAnimator = ObjectAnimator.ofFloat(0, progress);
        valueAnimator.setDuration((long) (progress * 2000));
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
        // Updates arrive on later frames, so a listener added right after start still receives
        // them.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float p = (float) animation.getAnimatedValue();
                // Zero values are skipped, so a target of 0 leaves the earlier percent drawn.
                if (p > 0) {
                    setCurrentProgress(p);
                }
            }
        });
    }

    public void setCollectionBoxesLisener(CollectionBoxesLisener collectionBoxesLisener) {
        this.collectionBoxesLisener = collectionBoxesLisener;
    }

    /**
     * Returns the label text drawn over the marker for a given filled fraction.
     */
    public interface CollectionBoxesLisener {
        public String setTextProgress(float progress);
    }
}
