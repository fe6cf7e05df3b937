package com.midaza.geometry;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import com.a.a.i.a.b;
import com.a.a.i.a.c;

public class IntersectionFinder {
    public IntersectionFinder() {
    }

    public static c findIntersection(Geometry line, Point point, double snapTol) {
        b segIntSnapRounder = new b(line, point);
        c inter = segIntSnapRounder.c()[0];
        // A snapTol of zero disables the check. Otherwise, null is returned when
        // inter.b().distance(point.getCoordinate()) exceeds snapTol.
        return snapTol != 0.0D && inter.b().distance(point.getCoordinate()) > snapTol?null:inter;
    }
}
