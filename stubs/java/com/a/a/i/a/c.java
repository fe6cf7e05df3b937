package com.a.a.i.a;

import com.a.a.b.a_2;

import org.locationtech.jts.operation.distance.GeometryLocation;

/** Stand-in for the obfuscated JTS GeometryLocation (org.locationtech.jts.operation.distance.GeometryLocation). */
public class c {

    private final GeometryLocation location;

    c(GeometryLocation location) {
        this.location = location;
    }

    /** getSegmentIndex */
    public int a() {
        return location.getSegmentIndex();
    }

    /** getCoordinate */
    public a_2 b() {
        return a_2.wrap(location.getCoordinate());
    }
}
