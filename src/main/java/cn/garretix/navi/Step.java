/*
 * Value holder for one straight segment: start and end points, a length and an angle; the second
 * constructor builds the PointF endpoints from raw coordinates.
 */
package cn.garretix.navi;

import android.graphics.PointF;

public class Step {
    PointF start;
    PointF end;
    float length;
    float angle;

    public Step(PointF start, PointF end, float length, float angle) {
        this.start = start;
        this.end = end;
        this.length = length;
        this.angle = angle;
    }

    public Step(float sx, float sy, float ex, float ey, float length, float angle) {
        this.start = new PointF(sx, sy);
        this.end = new PointF(ex, ey);
        this.length = length;
        this.angle = angle;
    }
}
