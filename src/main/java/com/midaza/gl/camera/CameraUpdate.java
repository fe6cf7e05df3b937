/*
 * An update is read only through the CameraPosition it gives.
 */
package com.midaza.gl.camera;

/**
 * A change of the camera, made by CameraUpdateFactory.
 */
public interface CameraUpdate {
    CameraPosition getCameraPosition();
}
