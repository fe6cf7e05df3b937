/*
 * Clips the image's drawing to a rounded rectangle the size of the view. The rectangle is rebuilt
 * from the current width and height on every draw, so the corners stay round after the view is
 * resized.
 */
package com.garretix.waicproject.view.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView with rounded corners (8dp), for the home tiles and the picture cards.
 */
public class CustomRoundAngleImageView extends ImageView {
    /**
     * Reused on every draw, so onDraw allocates nothing.
     */
    private final Path outline = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public CustomRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The corner radius in pixels is 8 times the screen density; at density 2 it is 16 px.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        outline.reset();
        bounds.set(0, 0, getWidth(), getHeight());
        outline.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip to the image's own drawing, so it does not stay on the
        // canvas for what is drawn after.
        canvas.save();
        canvas.clipPath(outline);
        super.onDraw(canvas);
        canvas.restore();
    }
}
