package com.a.a.i.a;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.distance.DistanceOp;
import org.locationtech.jts.operation.distance.GeometryLocation;

/** Stand-in for the obfuscated JTS DistanceOp (org.locationtech.jts.operation.distance.DistanceOp). */
public class b {

    private final DistanceOp op;

    public b(Geometry g0, Geometry g1) {
        op = new DistanceOp(g0, g1);
    }

    /** static distance */
    public static double a(Geometry g0, Geometry g1) {
        return DistanceOp.distance(g0, g1);
    }

    /** static nearestPoints */
    public static Coordinate[] b(Geometry g0, Geometry g1) {
        return DistanceOp.nearestPoints(g0, g1);
    }

    /** nearestPoints */
    public Coordinate[] b() {
        return op.nearestPoints();
    }

    /** nearestLocations */
    public c[] c() {
        GeometryLocation[] locations = op.nearestLocations();
        c[] result = new c[locations.length];
        for (int k = 0; k < locations.length; k++) {
            result[k] = new c(locations[k]);
        }
        return result;
    }
}
