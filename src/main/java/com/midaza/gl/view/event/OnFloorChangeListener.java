package com.midaza.gl.view.event;

/**
 * 楼层切换监听
 */
public interface OnFloorChangeListener {

    /**
     * The new floor's graph is set up; called on the main thread.
     */
    void onFloorChangedBegin(String floorId);

    /**
     * The first frame of the new floor has been drawn; called on the main thread.
     */
    void onFloorChangedEnd(String floorId);
}
