/*
 * onMoveBegin marks the start of a map drag and onMoveEnd its end.
 */
package com.midaza.gl.gestures.event;

/**
 * 地图拖动
 */
public interface OnMapMoveListener {

    void onMoveBegin();

    void onMoveEnd();
}
