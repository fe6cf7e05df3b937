/*
 * Draws a bracket-shaped scale bar whose label gives the world distance covered by the bar's own
 * width. refresh turns the bar's two end points, taken on the map's horizontal midline, into world
 * coordinates, measures the straight distance between them and stores the text; onDraw then paints
 * the line, two end ticks and that text. The label starts empty, so a bar drawn before the first
 * refresh has no text.
 */
package com.midaza.gl.widget.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.utils.BitmapUtils;
import com.midaza.gl.view.MapView;
import com.midaza.gl.widget.IScaleView;

import java.util.Locale;

/**
 * Scale bar: a line as wide as the view, labelled with the map distance it spans at the map's
 * vertical centre.
 */
public class ScaleView extends View implements IScaleView {

    private final Paint paint = new Paint();
    private String label = "";

    public ScaleView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(BitmapUtils.dip2px(context, 2));
        paint.setTextSize(BitmapUtils.dip2px(context, 11));
    }

    @Override
    public void refresh(MapView mapView) {
        // Until this view is laid out its width is zero and would measure nothing, so the old
        // label is kept.
        if (mapView == null || getWidth() == 0) {
            return;
        }
        float y = mapView.getHeight() / 2f;
        Coordinate start = mapView.screenCoordinate2WorldCoordinate(0, y);
        Coordinate end = mapView.screenCoordinate2WorldCoordinate(getWidth(), y);
        if (start == null || end == null) {
            return;
        }
        double meters = Math.hypot(end.x - start.x, end.y - start.y);
        // World units are read as metres: 1234.5 gives "1.2 km" and 850.4 gives "850 m"; Locale.US
        // keeps the decimal point a dot.
        label = meters >= 1000 ? String.format(Locale.US, "%.1f km", meters / 1000) : Math.round(meters) + " m";
        postInvalidate();
    }

    @Override
    public void setEnable(boolean enable) {
        setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The baseline is raised by one stroke width so it is not clipped at the bottom edge, and
        // the end ticks rise to half that height.
        float bottom = getHeight() - paint.getStrokeWidth();
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        canvas.drawLine(0, bottom, 0, bottom / 2, paint);
        canvas.drawLine(getWidth(), bottom, getWidth(), bottom / 2, paint);
        canvas.drawText(label, paint.getStrokeWidth() * 2, bottom - paint.getStrokeWidth() * 2, paint);
    }
}
