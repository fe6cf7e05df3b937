/*
 * A pair of notifications, one as a camera animation starts and one as it ends.
 */
package com.midaza.gl.camera;

public interface CameraAnimCallback {
    void onAnimStart();

    void onAnimEnd();
}
