package com.a.a.b;

import org.locationtech.jts.geom.GeometryCollection;

/** Stand-in for the obfuscated JTS GeometryCollection (org.locationtech.jts.geom.GeometryCollection; MultiPoint too). */
public class k extends j {

    k(GeometryCollection collection) {
        super(collection);
    }
}
