/*
 * A TextView counterpart to the image marker that serves as an overlay cell with a coordinate, a
 * floor id and a bottom-centre screen anchor. The Context-only constructor supplies the coordinate
 * (0.0, 0.0) and an empty floor id, so neither getter returns null by default. Fluent setters
 * return the same instance for chaining.
 */
package com.midaza.gl.overlay.impl;

import android.content.Context;
import android.widget.TextView;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.overlay.OverlayCell;

/**
 * 简单文字marker
 */

public class SimpleTextMarker extends TextView implements OverlayCell {

    private String floorId = "";

    private Coordinate geoCoordinate;

    public SimpleTextMarker(Context context) {
        this(context, new Coordinate(0.0, 0.0), "");
    }

    /**
     * All construction funnels through here; the view text is set separately through text().
     */
    public SimpleTextMarker(Context context, Coordinate coordinate, String floorId) {
        super(context);
        this.floorId = floorId;
        this.geoCoordinate = coordinate;
    }

    public SimpleTextMarker click(OnClickListener clickListener) {
        SimpleTextMarker.this.setOnClickListener(clickListener);
        return this;
    }

    public SimpleTextMarker coordinate(Coordinate coordinate) {
        this.geoCoordinate = coordinate;
        return this;
    }

    public SimpleTextMarker floorId(String floorId) {
        this.floorId = floorId;
        return this;
    }

    @Override
    public String getFloorId() {
        return floorId;
    }

    @Override
    public Coordinate getGeoCoordinate() {
        return geoCoordinate;
    }

    @Override
    public void position(double[] xyZ) {
        // A null array leaves the view at its current place instead of moving it.
        if (null != xyZ) {
            // getWidth() / 2 is integer division, so an odd width rounds down: a width of 41
            // shifts the view left by 20 pixels, not 20.5.
            float xChanged = (float) (xyZ[0] - (getWidth() / 2));
            float yChanged = (float) (xyZ[1] - getHeight());

            setX(xChanged);
            setY(yChanged);
        }
    }

    public SimpleTextMarker text(String string) {
        setText(string);
        return this;
    }
}
