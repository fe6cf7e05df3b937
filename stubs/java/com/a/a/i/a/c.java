package com.a.a.i.a;

import org.locationtech.jts.geom.Coordinate;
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
    public Coordinate b() {
        return location.getCoordinate();
    }
}
