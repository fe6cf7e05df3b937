/*
 * A view whose geographic coordinate is either set directly or moved over a given time. Each
 * animation frame replaces the coordinate and reports it to the listener. OverlayCell's getters
 * expose the floor and coordinate, and position centres the view on the screen point it is handed.
 * Starting a new animation, or calling setLocation, stops the running one first.
 */
package com.midaza.gl.maps.marker;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.midaza.gl.animation.WGS84Evaluator;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.overlay.OverlayCell;
import com.midaza.gl.utils.BitmapUtils;

/**
 * Location marker of the map: an image centred on its coordinate that moves to a new coordinate
 * along WGS84Evaluator, reporting each step.
 */
@SuppressLint("AppCompatCustomView")
public class AnimatedMarkerView extends ImageView implements OverlayCell {

    /**
     * An empty floor id until setLocation is called.
     */
    private String floorId = "";
    /**
     * Null until the first setLocation or animateToGeoCoordinate call.
     */
    private Coordinate coordinate;
    private final WGS84Evaluator evaluator = new WGS84Evaluator();
    private OnLocationMarkAnimListener animListener;
    private ValueAnimator animator;

    public AnimatedMarkerView(Context context) {
        super(context);
        // Placeholder image (a blue dot) until setImageBitmap replaces it.
        int size = BitmapUtils.dip2px(context, 16);
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        dot.getPaint().setColor(Color.parseColor("#5898fa"));
        dot.setIntrinsicWidth(size);
        dot.setIntrinsicHeight(size);
        setImageDrawable(dot);
    }

    /**
     * Without a current coordinate the marker jumps to the target.
     */
    public void animateToGeoCoordinate(final Coordinate target, long duration) {
        // The first target is taken as the coordinate itself: there is no animation and no
        // listener call.
        if (coordinate == null) {
            coordinate = target;
            return;
        }
        // A copy is needed because each frame replaces coordinate. The new animation then starts
        // from wherever a cancelled one stopped.
        final Coordinate start = new Coordinate(coordinate);
        // Removing the update listeners first means the old animator cannot write coordinate
        // again.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The fraction rises linearly from 0 to 1. With a 1000 ms duration, the marker is
                // halfway through the evaluator's path at 500 ms.
                coordinate = evaluator.evaluate(animation.getAnimatedFraction(), start, target);
                if (animListener != null) {
                    // The listener gets the same object that becomes the current coordinate.
                    animListener.onCoordinateChanged(coordinate);
                }
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    public void setLocation(String floorId, Coordinate coordinate) {
        // Stops any animation, so a later frame cannot overwrite the coordinate set here. The
        // listener is not called.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        this.floorId = floorId;
        this.coordinate = coordinate;
    }

    @Override
    public String getFloorId() {
        return floorId;
    }

    @Override
    public Coordinate getGeoCoordinate() {
        return coordinate;
    }

    /**
     * Centres the view on the screen point.
     */
    @Override
    public void position(double[] screenXY) {
        // Subtracts half the size: a 32×32 view at screen point (100, 200) goes to (84, 184).
        // Before layout the size is 0, so the top-left corner lands on the point.
        setX((float) screenXY[0] - getWidth() / 2f);
        setY((float) screenXY[1] - getHeight() / 2f);
    }

    public void setOnLocationMarkAnimListener(OnLocationMarkAnimListener listener) {
        this.animListener = listener;
    }

    public interface OnLocationMarkAnimListener {
        void onCoordinateChanged(Coordinate coordinate);
    }
}
