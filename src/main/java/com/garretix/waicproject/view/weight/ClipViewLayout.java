/*
 * One matrix maps the bitmap onto the screen. setImageSrc decodes the picture and clears placed,
 * and onLayout computes the window and places the picture once. Drags and pinches post moves and
 * scales to the matrix, and keepCovered corrects it after each one. dispatchDraw paints the dim
 * over the children with the circle cut out, and clip() maps the window back into bitmap pixels.
 */
package com.garretix.waicproject.view.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * The avatar cropper: the picture lies under a dimmed frame with a round window (a square with a
 * margin each side, centred); dragging moves and pinching scales the picture, which always covers
 * the window. {@link #clip()} returns the square under the window.
 */
public class ClipViewLayout extends RelativeLayout {
    /**
     * Zoom limit relative to the smallest covering scale: at most 4 × minScale().
     */
    private static final float MAX_SCALE = 4f;
    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final RectF window = new RectF();
    private final Paint dim = new Paint();
    private final Path dimPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private final float margin;
    private Bitmap bitmap;
    /**
     * False until onLayout has set the start matrix for the current bitmap; later layouts keep the
     * user's pan and zoom.
     */
    private boolean placed;
    /**
     * Last pointer position, used to turn moves into deltas.
     */
    private float lastX;
    private float lastY;

    public ClipViewLayout(Context context) {
        this(context, null);
    }

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // 30 dp in pixels, kept between the window and the view's shorter side.
        margin = 30 * getResources().getDisplayMetrics().density;
        dim.setColor(Color.argb(0xaa, 0, 0, 0));
        imageView = new ImageView(context);
        // With the MATRIX scale type the image view draws exactly as the shared matrix says.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With no picture the gesture is consumed but changes nothing.
                if (bitmap == null) {
                    return true;
                }
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                // The factor is capped so the scale never passes 4 × minScale(); e.g. at scale 0.5
                // with minScale 0.25 the cap is 1.0, so a pinch factor of 3 becomes 2.
                if (scale * factor > MAX_SCALE * minScale()) {
                    factor = MAX_SCALE * minScale() / scale;
                }
                // Scaling about the fingers' focus keeps the point under them still; keepCovered
                // then pulls the edges back.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCovered();
                return true;
            }
        });
    }

    /** Loads the picture, scaled down to about the screen's size. */
    public void setImageSrc(Uri uri) {
        // The decode aims for about the screen's longer side.
        int target = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size and the second decodes at the chosen sample size;
            // the stream is opened twice because the first read uses it up.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more would still reach the target, so the
            // decoded long side ends between the target and twice it. E.g. a 4000 px picture on a
            // 1920 px screen: 4000 / 2 = 2000 ≥ 1920 gives 2, then 4000 / 4 = 1000 stops, so it
            // decodes at 2000 px.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= target) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            bitmap = null;
        }
        imageView.setImageBitmap(bitmap);
        // Clearing placed makes the next layout fit and centre the new picture.
        placed = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The window's side is the view's shorter side minus both margins. E.g. a 1080×1920 view
        // at density 3 has a margin of 90 and a side of 900, so the window runs from (90, 510) to
        // (990, 1410).
        float side = Math.min(getWidth(), getHeight()) - 2 * margin;
        window.set((getWidth() - side) / 2f, (getHeight() - side) / 2f, (getWidth() + side) / 2f, (getHeight() + side) / 2f);
        // Placement waits for a window of positive size, so a picture set before the first layout
        // is placed when that layout comes.
        if (!placed && bitmap != null && side > 0) {
            float scale = minScale();
            matrix.setScale(scale, scale);
            // Scales to the smallest covering size and centres the picture on the window; e.g. a
            // 2000×1500 picture and a 900 px window give max(0.45, 0.6) = 0.6, i.e. 1200×900.
            matrix.postTranslate(window.centerX() - bitmap.getWidth() * scale / 2f, window.centerY() - bitmap.getHeight() * scale / 2f);
            imageView.setImageMatrix(matrix);
            placed = true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        dimPath.reset();
        // Even-odd fill leaves the circle unpainted, since it lies inside the rectangle and is
        // covered twice.
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        dimPath.addCircle(window.centerX(), window.centerY(), window.width() / 2f, Path.Direction.CW);
        // Drawn after the children, so the dim lies over the picture.
        canvas.drawPath(dimPath, dim);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first so it can follow pinches.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a single finger with no pinch in progress pans, so a pinch doesn't also
                // drag.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                }
                // The last position updates on every move, pinches included, so the next drag
                // starts where the finger is.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a finger lifts, tracking switches to one that stays: pointer 0, or pointer
                // 1 if 0 is lifting. Without this the picture would jump when dragging resumes.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
        }
        // Always claims the event, so the whole gesture comes to this view.
        return true;
    }

    /** The picture under the round window, as a square bitmap at the picture's own resolution. */
    public Bitmap clip() {
        if (bitmap == null || window.width() <= 0) {
            return null;
        }
        float scale = currentScale();
        // The window's side in bitmap pixels, at least 1; e.g. a 900 px window at scale 0.6 gives
        // 1500.
        int side = Math.max(1, Math.round(window.width() / scale));
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix m = new Matrix(matrix);
        // Shifting by the window's corner and then dividing by the scale turns screen placement
        // into bitmap pixels, with the window's top-left at the output's origin.
        m.postTranslate(-window.left, -window.top);
        m.postScale(1 / scale, 1 / scale);
        canvas.drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }

    private float minScale() {
        // The least scale at which the picture covers the window on both axes; it needs a non-null
        // bitmap.
        return Math.max(window.width() / bitmap.getWidth(), window.height() / bitmap.getHeight());
    }

    private float currentScale() {
        float[] v = new float[9];
        matrix.getValues(v);
        // Only the x scale is read; the matrix is only ever scaled uniformly, so it stands for
        // both axes.
        return v[Matrix.MSCALE_X];
    }

    /** Scales up and moves the picture so that it covers the whole window. */
    private void keepCovered() {
        if (bitmap == null) {
            return;
        }
        // If a pinch left the picture too small, it grows about the window's centre back to the
        // covering scale.
        if (currentScale() < minScale()) {
            float f = minScale() / currentScale();
            matrix.postScale(f, f, window.centerX(), window.centerY());
        }
        // The picture's bounds are mapped onto the screen to measure each edge against the window.
        RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(shown);
        float dx = 0;
        float dy = 0;
        // Each axis shifts by whichever edge has moved inside the window; e.g. a left edge 20 px
        // inside moves the picture 20 px left. With the picture at least as large as the window,
        // only one edge per axis can be inside.
        if (shown.left > window.left) dx = window.left - shown.left;
        if (shown.right < window.right) dx = window.right - shown.right;
        if (shown.top > window.top) dy = window.top - shown.top;
        if (shown.bottom < window.bottom) dy = window.bottom - shown.bottom;
        matrix.postTranslate(dx, dy);
        // The matrix reaches the image view only here and in onLayout, so every change to it must
        // end in keepCovered.
        imageView.setImageMatrix(matrix);
    }
}
