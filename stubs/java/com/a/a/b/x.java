package com.a.a.b;

import org.locationtech.jts.geom.MultiPolygon;

/** Stand-in for the obfuscated JTS MultiPolygon (org.locationtech.jts.geom.MultiPolygon). */
public class x extends k {

    x(MultiPolygon polygons) {
        super(polygons);
    }
}
