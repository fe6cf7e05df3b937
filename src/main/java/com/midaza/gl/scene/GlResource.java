/*
 * The default methods let an implementation skip draw, update or onRemoved; only release and
 * getPriority must be written.
 */
package com.midaza.gl.scene;

import com.midaza.gl.AbstractMapView;

/**
 * Something a layer keeps on the GPU. update runs each frame before drawing (labels load there);
 * onRemoved when the item leaves its layer.
 */
public interface GlResource {
    void release();

    int getPriority();

    default void draw(AbstractMapView mapView) {
    }

    default void update(AbstractMapView mapView) {
    }

    default void onRemoved() {
    }
}
