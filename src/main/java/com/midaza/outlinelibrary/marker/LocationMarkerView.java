/*
 * Map overlay image for the current location, drawn as a circle centred on its point. The
 * coordinate is set directly with setCoordinate or setLocation, or moved gradually with animateTo.
 * animateTo runs a linear ValueAnimator from the current to the target coordinate, interpolates
 * with WGS84Evaluator, and reports each intermediate coordinate to an optional
 * LocationAnimListener. The map reads floorId and the coordinate back through the OverlayCell
 * getters.
 */
package com.midaza.outlinelibrary.marker;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.midaza.gl.animation.WGS84Evaluator;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.overlay.OverlayCell;
import com.midaza.outlinelibrary.R;

@SuppressLint("AppCompatCustomView")
public class LocationMarkerView extends ImageView implements OverlayCell {
    public static final String TAG = "d";
    protected String floorId;
    protected Coordinate coordinate;
    protected WGS84Evaluator evaluator = new WGS84Evaluator();
    private LocationAnimListener animListener = null;
    private ValueAnimator animator;
    private boolean skipUpdate = true;

    /**
     * Uses an empty floor id until setLocation supplies one.
     */
    public LocationMarkerView(Context context) {
        this(context, "");
    }

    public LocationMarkerView(Context context, String floorId) {
        super(context);
        this.floorId = floorId;
        this.setImageDrawable(context.getResources().getDrawable(R.drawable.loaction_circle));
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * With no coordinate yet, the marker jumps straight to the target with no animation and no
     * listener callback; otherwise start is captured once per call, so every frame interpolates
     * from where the marker was when animateTo began, not from the last interpolated point.
     */
    public void animateTo(final Coordinate target, long duration) {
        // skipUpdate is read by every update listener this view has created, so raising it first
        // mutes the old animator's listener while it is cancelled and the new one is set up; it is
        // lowered just before start.
        skipUpdate = true;
        if (coordinate == null) {
            setCoordinate(target);
            return;
        }

        final Coordinate start = new Coordinate(coordinate);
        if (animator != null) {
            animator.cancel();
        }

        // With a linear interpolator the fraction grows evenly with time: for a 1000 ms duration,
        // at 250 ms the fraction is 0.25 and the evaluator returns a point a quarter of the way
        // from start to target.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (skipUpdate) {
                    return;
                }
                Coordinate coordinate = evaluator.evaluate(animation.getAnimatedFraction(), start, target);
                setCoordinate(coordinate);
                if (animListener != null) {
                    animListener.onCoordinateChanged(coordinate);
                }
            }
        });
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        skipUpdate = false;
        animator.start();
    }

    public void setLocation(String floorId, Coordinate geoCoordinate) {
        this.floorId = floorId;
        this.coordinate = geoCoordinate;
    }

    @Override
    public String getFloorId() {
        return floorId;
    }

    @Override
    public Coordinate getGeoCoordinate() {
        return coordinate;
    }

    @Override
    public void position(double[] mapPosition) {
        this.setX((float) mapPosition[0] - this.getWidth() / 2.0F);
        // Unlike the other markers, this one is centred on both axes: a 40x40 view at (100, 100)
        // is placed at (80, 80).
        this.setY((float) mapPosition[1] - this.getHeight() / 2.0F);
    }

    public void setMarkerImag(Drawable drawable) {
        this.setImageDrawable(drawable);
    }


    public void setOnLocationMarkAnimListener(LocationAnimListener listener) {
        this.animListener = listener;
    }

    public interface LocationAnimListener {
        void onCoordinateChanged(Coordinate coordinate);
    }


}
