package com.a.a.f;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.linearref.LengthIndexedLine;

/** Stand-in for the obfuscated JTS LengthIndexedLine (org.locationtech.jts.linearref.LengthIndexedLine). */
public class a_2 {

    private final LengthIndexedLine line;

    public a_2(Geometry geometry) {
        line = new LengthIndexedLine(geometry);
    }

    /** extractPoint */
    public Coordinate a(double index) {
        return line.extractPoint(index);
    }
}
