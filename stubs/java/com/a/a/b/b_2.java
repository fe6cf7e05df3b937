package com.a.a.b;

import org.locationtech.jts.geom.CoordinateArrays;

/** Stand-in for the obfuscated JTS CoordinateArrays (org.locationtech.jts.geom.CoordinateArrays). */
public class b_2 {

    /** removeRepeatedPoints */
    public static a_2[] c(a_2[] coordinates) {
        return a_2.wrap(CoordinateArrays.removeRepeatedPoints(a_2.unwrap(coordinates)));
    }
}
