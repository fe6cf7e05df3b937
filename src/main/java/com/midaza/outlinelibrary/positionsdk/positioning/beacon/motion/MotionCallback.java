/*
 * Callbacks through which motion readings reach listeners: a moving flag and raw sensor values.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.beacon.motion;

public interface MotionCallback {
    void onMoveChanged(boolean isMove);
    void onAcceleration(float[] values);
}
