/*
 * Holds a 3-component float vector in one array. The static helpers build new vectors and leave
 * their arguments unchanged, while set and normalizeInPlace mutate this vector directly.
 */
package com.midaza.gl.math.vector;

import android.annotation.SuppressLint;

public class Vec3 {

    private final float val[] = new float[3];

    public Vec3() {
        this(0.0f, 0.0f, 0.0f);
    }

    public Vec3(float x, float y, float z) {
        val[0] = x;
        val[1] = y;
        val[2] = z;
    }

    /**
     * 根据bearing获取法线
     * @param bearing
     * @return
     */
    public static Vec3 fromBearing(double bearing) {
        // Returns a unit vector in the XY plane: bearing 0 gives (0,1,0), and bearing 90 gives
        // (-sin 90°, cos 90°, 0) = (-1,0,0).
        return new Vec3(
                (float) -Math.sin(Math.toRadians(bearing)),
                (float) Math.cos(Math.toRadians(bearing)),
                0);
    }

    public static Vec3 normalize(Vec3 v) {
        // A zero-length vector makes l infinite, so every component becomes NaN.
        double l = 1.0D / v.length();
        final float[] value = v.getValues();
        return new Vec3(
                (float) l * value[0],
                (float) l * value[1],
                (float) l * value[2]
        );
    }

    public static Vec3 subtract(Vec3 v1, Vec3 v2) {
        return new Vec3(
                v1.getX() - v2.getX(),
                v1.getY() - v2.getY(),
                v1.getZ() - v2.getZ()
        );
    }

    public static float dot(Vec3 v1, Vec3 v2) {
        float[] values1 = v1.getValues(), values2 = v2.getValues();
        return values1[0] * values2[0] + values1[1] * values2[1] + values1[2] * values2[2];
    }

    public static Vec3 cross(Vec3 v1, Vec3 v2) {
        float[] values1 = v1.getValues(), values2 = v2.getValues();
        // The product is right-handed: (1,0,0) × (0,1,0) gives (0·0-0·1, 0·0-1·0, 1·1-0·0) =
        // (0,0,1).
        return new Vec3(
                values1[1] * values2[2] - values1[2] * values2[1],
                values1[2] * values2[0] - values1[0] * values2[2],
                values1[0] * values2[1] - values1[1] * values2[0]
        );
    }

    public float getX() {
        return val[0];
    }

    public void set(float x, float y, float z) {
        val[0] = x;
        val[1] = y;
        val[2] = z;
    }

    public float getY() {
        return val[1];
    }

    public float getZ() {
        return val[2];
    }

    public void normalizeInPlace() {
        // As in normalize, a zero-length vector turns all components into NaN.
        float l = (float) (1.0D / length());
        val[0] = l * val[0];
        val[1] = l * val[1];
        val[2] = l * val[2];
    }

    public float[] getValues() {
        // Returns the backing array, not a copy, so callers that write into it change this vector.
        return val;
    }

    public double length() {
        return Math.sqrt(val[0] * val[0] + val[1] * val[1] + val[2] * val[2]);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // %f follows the default locale, so the decimal separator may be a comma.
        return String.format("(%f,%f,%f)", val[0], val[1], val[2]);
    }

}
