package com.a.a.b;

import org.locationtech.jts.geom.Point;

/** Stand-in for the obfuscated JTS Point (org.locationtech.jts.geom.Point). */
public class y extends j {

    y(Point point) {
        super(point);
    }

    /** getX */
    public double x() {
        return ((Point) geometry).getX();
    }

    /** getY */
    public double y() {
        return ((Point) geometry).getY();
    }

    /** getCoordinate */
    public a_2 e() {
        return a_2.wrap(geometry.getCoordinate());
    }
}
