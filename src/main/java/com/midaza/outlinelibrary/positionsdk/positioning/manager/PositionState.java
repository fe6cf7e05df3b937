/*
 * Holds process-wide static positioning state: a queue of pending beacon scan lists and the phase
 * value that the positioning manager reads.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.manager;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;

/**
 * 定位阶段：1 初始定位，2 继续定位
 */

public class PositionState {
    public static Queue<List<BeaconInfo2>> pendingScans = new LinkedList<>();
    public static int phase = 0;
}
