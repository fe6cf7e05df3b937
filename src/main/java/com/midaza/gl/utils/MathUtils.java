package com.midaza.gl.utils;

public class MathUtils {

    /**
     * Clamps n into the range [m, k].
     *
     * @param n number to be clamped.
     * @param m lower bound.
     * @param k upper bound.
     * @return the clamped value.
     */
    public static double clamp(double n, double m, double k)
    {
        // The max is taken first, so if m > k the result is k. A NaN n stays NaN. For example,
        // clamp(5, 0, 3) = 3.
        return Math.min(Math.max(m, n), k);
    }

    /**
     * Clamps n into the range [m, k].
     * @param n float number to be clamped.
     * @param m lower bound.
     * @param k upper bound.
     * @return the clamped value.
     */
    public static float clamp(float n, float m, float k) {
        // Uses the same order as the double version: if m > k the result is k.
        return Math.min(Math.max(m, n), k);
    }

}
