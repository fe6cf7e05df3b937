package com.midaza.geometry;

import org.locationtech.jts.geom.Coordinate;

public final class Interpolator {
    static double PI = 3.141592653589793D;

    // Interpolates the z value of pt from v1 and v2, weighted by distance
    public static double interpolate(Coordinate v1, Coordinate v2, Coordinate pt) {
        // NaN z on either end gives NaN. With z values 10 and 20 and distance values 1 and 3, the
        // result is 12.5.
        return !Double.isNaN(v1.z) && !Double.isNaN(v2.z)?v1.z + (v2.z - v1.z) * v1.distance(pt) / (v1.distance(pt) + pt.distance(v2)):Double.NaN;
    }
}
