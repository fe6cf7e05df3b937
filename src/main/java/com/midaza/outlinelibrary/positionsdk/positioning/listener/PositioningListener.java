/*
 * Receives positioning output: each current Position, an integer error code on failure, and a list
 * of Bounds for the first ten results.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.listener;

import com.midaza.outlinelibrary.positionsdk.positioning.Position;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Bounds;

import java.util.ArrayList;

public interface PositioningListener {
    /** * 当前定位结果 */
    void onPositioningResult(Position position);

    /** * 错误结果 */
    void onError(int errorCode);

    /** * 前十个定位结果 */
    void onTenPositionResult(ArrayList<Bounds> tenPositionBean);

}
