/*
 * Vertical pair of buttons that zoom the attached map by scaling its current zoom level and
 * animating the camera to the result. Clicks do nothing until onAttachMapView supplies a map, and
 * passing null detaches it again.
 */
package com.midaza.gl.widget.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midaza.gl.camera.CameraUpdateFactory;
import com.midaza.gl.utils.BitmapUtils;
import com.midaza.gl.view.MapView;
import com.midaza.gl.widget.IZoomView;

/**
 * Zoom buttons: "+" halves the camera distance, "-" doubles it (CameraUpdateFactory clamps it).
 */
public class ZoomView extends LinearLayout implements IZoomView {

    private MapView mapView;

    public ZoomView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        addView(createButton("+", 0.5));
        addView(createButton("-", 2.0));
    }

    /**
     * Each button captures its own factor; a click multiplies the current level by it, so at level
     * 40 the "+" button requests 20 and the "-" button requests 80.
     */
    private TextView createButton(String text, final double factor) {
        // Both buttons are squares 36 dp on a side.
        int size = BitmapUtils.dip2px(getContext(), 36);
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.BLACK);
        button.setBackgroundColor(Color.WHITE);
        button.setLayoutParams(new LayoutParams(size, size));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapView != null) {
                    mapView.animateCamera(CameraUpdateFactory.zoom(mapView.getZoomLevel() * factor));
                }
            }
        });
        return button;
    }

    @Override
    public void onAttachMapView(MapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void setEnable(boolean enable) {
        setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
