/*
 * Each layer draws itself against the map view, frees its data in release and can be hidden with
 * setVisible.
 */
package com.midaza.gl.render;

import com.midaza.gl.AbstractMapView;

/**
 * One drawn layer of the map (areas, outlines, labels, route lines...), drawn in getOrder order.
 */
public interface Layer {
    String getName();

    void draw(AbstractMapView mapView);

    void release();

    int getOrder();

    void setVisible(boolean visible);
}
