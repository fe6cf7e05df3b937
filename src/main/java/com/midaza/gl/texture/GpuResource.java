/*
 * A texture that draws itself, reports its primitive type and is freed by release.
 */
package com.midaza.gl.texture;

import com.midaza.gl.AbstractMapView;

/**
 * A texture on the GPU that draws itself.
 */
public interface GpuResource {
    void release();

    int getPrimitiveType();

    void draw(AbstractMapView mapView);
}
