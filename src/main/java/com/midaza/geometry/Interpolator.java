package com.midaza.geometry;

import com.a.a.b.a_2;

public final class Interpolator {
    static double PI = 3.141592653589793D;

    // Interpolates the z value of pt from v1 and v2, weighted by distance
    public static double interpolate(a_2 v1, a_2 v2, a_2 pt) {
        // NaN c on either end gives NaN. With c values 10 and 20 and b values 1 and 3, the result
        // is 12.5.
        return !Double.isNaN(v1.c) && !Double.isNaN(v2.c)?v1.c + (v2.c - v1.c) * v1.b(pt) / (v1.b(pt) + pt.b(v2)):Double.NaN;
    }
}
