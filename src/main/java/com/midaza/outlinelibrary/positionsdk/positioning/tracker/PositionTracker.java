/*
 * Singleton that holds the current planar position and moves it in two ways. moveBy adds step
 * offsets directly but ignores calls spaced too closely. updatePosition pulls the position toward
 * each new fix by the fraction scale·speedFactor·gain (0.3 by default) and snaps to the fix once
 * fixes agree. setOrigin must run first: moveBy returns null without an origin, and updatePosition
 * dereferences it. isActive zeroes speedFactor after 4 s without moveBy, which freezes the pulls
 * until moveBy restores it.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.tracker;

import android.content.Context;
import android.util.Log;

import com.midaza.outlinelibrary.fragment.MapFragment;
import com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy.Coordinate2;

public class PositionTracker {

    public static final String TAG = "a";

    /**
     * Equals 3, the minimum damped move for a fix to count toward stability.
     */
    private static final double STEP_THRESHOLD = Math.sqrt(9);
    private static PositionTracker instance;
    private float scale = 0.3f;
    public float speedFactor = 1.0f;
    private float gain = 1.0f;
    private long lastTime = 0;
    private Coordinate2 latestPosition;
    private int idleCount = 0;
    boolean enabled = true;
    private double lastDistance;
    private int sampleTotal = 0;
    private double maxJump = 2;
    private double damping = 0.6;
    private double lastX;
    private double lastY;
    private int stableCount;
    public int updateCount = 0;
    /**
     * 当前位置
     */
    private Coordinate2 original;
    private Context context;

    private double distance(Coordinate2 a, Coordinate2 b) {
        // A missing point gives distance 0.
        if (a == null || b == null) return 0;
        double x = a.getX() - b.getX();
        double y = a.getY() - b.getY();
        return Math.sqrt(x * x + y * y);
    }

    public static PositionTracker getInstance() {
        // Lazily creates one shared instance on first use.
        if (instance == null) instance = new PositionTracker();
        return instance;
    }

    private PositionTracker() {
    }

    /**
     * 返回当前位置
     */
    public Coordinate2 getPosition() {
        return original;
    }

    /**
     * 按 (dx, dy) 偏移当前位置，两次调用间隔小于 350ms 时忽略
     */
    public Coordinate2 moveBy(double dx, double dy) {
        if (original == null) return null;

        long currentIncrement = System.currentTimeMillis() - lastTime;
        // The time is recorded even for rejected calls, so calls every 300 ms are all rejected,
        // each being measured against the previous attempt.
        lastTime = System.currentTimeMillis();
        if (currentIncrement < 350) {
            return null;
        }
        int flag = -1;
        if (currentIncrement >= 400) {
            if (currentIncrement < 1000) {
                flag = -1;
            } else if (currentIncrement == 1000) {
                flag = 0;
            } else {
                flag = 1;
            }
        }
        // Restoring the factors re-enables updatePosition pulls after isActive has set speedFactor
        // to zero.
        gain = 1.0f;
        speedFactor = 1.0f;
        // A new object is created, so positions returned earlier keep their old values.
        original = new Coordinate2(
                original.getX() + dx,
                original.getY() + dy
        );
        return original;
    }

    /**
     * 初始化锚点
     */
    public void setOrigin(Context context, Coordinate2 position) {
        this.context = context;
        this.original = position;
        Log.d(TAG, "setOriginal: ");
    }

    /**
     * 用新的定位结果平滑更新当前位置
     *
     * @param pos 定位结果
     */
    public void updatePosition(Coordinate2 pos) {
        if (pos == null) {
            return;
        }
        latestPosition = pos;
        // Requires setOrigin to have set original first.
        double dx = pos.getX() - original.getX();
        double dy = pos.getY() - original.getY();
        updateCount++;
        // For example, with original (0, 0), fix (10, 0) and all factors at default, the move is
        // (3, 0).
        double dampedX = dx * scale * speedFactor * gain;
        double dampedY = dy * scale * speedFactor * gain;

        double newCurX = original.getX() + dampedX;
        double newCurY = original.getY() + dampedY;
        // This equals the length of the damped move.
        double distance = Math.sqrt(Math.pow(newCurX - original.getX(), 2) + Math.pow(newCurY - original.getY(), 2));

        // 跳动过大检测（目前不做处理）
        if (distance > maxJump && updateCount > MapFragment.RESOUNT_COUNT) {
        }

        // 上一次定位结果与本次定位结果的距离
        Coordinate2 prevLoc = new Coordinate2(lastX, lastY);
        // On the first call, lastX and lastY are still (0, 0).
        double distance2 = distance(prevLoc, pos);
        // Counts consecutive fixes whose damped moves, now and last time, exceed 3 while the fix
        // lies within 4 of the previous fix.
        if (lastDistance >= STEP_THRESHOLD
                && distance > STEP_THRESHOLD
                && distance2 <= 4) {
            stableCount++;
        } else {
            stableCount = 0;
        }

        // Two consecutive stable fixes snap the position onto the fix instead of the damped point.
        if (stableCount >= 2) {
            original = pos;
        } else {
            original = new Coordinate2(newCurX, newCurY);
        }
        // Stores the damped move, not the raw gap to the fix.
        lastDistance = distance;
        lastX = pos.getX();
        lastY = pos.getY();

    }

    public boolean isActive() {
        // Before any moveBy call, the tracker reports inactive and leaves speedFactor unchanged.
        if (lastTime == 0) return false;

        long now = System.currentTimeMillis();

        boolean active = (now - lastTime) <= 4000 || lastTime == 0;

        if (active) {
            // Sets the shared count that updatePosition's jump check reads.
            MapFragment.RESOUNT_COUNT = 5;
            speedFactor = 1.0f;
        } else {
            speedFactor = 0.0f;
        }
        return active;
    }
}
