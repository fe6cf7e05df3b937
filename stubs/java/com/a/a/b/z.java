package com.a.a.b;

import org.locationtech.jts.geom.Polygon;

/** Stand-in for the obfuscated JTS Polygon (org.locationtech.jts.geom.Polygon). */
public class z extends j {

    z(Polygon polygon) {
        super(polygon);
    }

    /** getExteriorRing */
    public r x() {
        return new r(((Polygon) geometry).getExteriorRing());
    }

    /** getNumInteriorRing */
    public int y() {
        return ((Polygon) geometry).getNumInteriorRing();
    }

    /** getInteriorRingN */
    public r b(int n) {
        return new r(((Polygon) geometry).getInteriorRingN(n));
    }
}
