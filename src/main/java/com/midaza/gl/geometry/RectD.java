/*
 * Four public fields, with no ordering enforced. PlanarGraph fills them from min x, min y, max x
 * and max y, so there left ≤ right and top ≤ bottom.
 */
package com.midaza.gl.geometry;

/**
 * A rectangle in map units, kept as RectF keeps one: top is the smaller y, bottom the larger.
 */
public class RectD {
    public double left;
    public double top;
    public double right;
    public double bottom;

    public RectD(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
