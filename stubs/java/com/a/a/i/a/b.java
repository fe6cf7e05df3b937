package com.a.a.i.a;

import com.a.a.b.a_2;
import com.a.a.b.j;

import org.locationtech.jts.operation.distance.DistanceOp;
import org.locationtech.jts.operation.distance.GeometryLocation;

/** Stand-in for the obfuscated JTS DistanceOp (org.locationtech.jts.operation.distance.DistanceOp). */
public class b {

    private final DistanceOp op;

    public b(j g0, j g1) {
        op = new DistanceOp(g0.unwrap(), g1.unwrap());
    }

    /** static distance */
    public static double a(j g0, j g1) {
        return DistanceOp.distance(g0.unwrap(), g1.unwrap());
    }

    /** static nearestPoints */
    public static a_2[] b(j g0, j g1) {
        return a_2.wrap(DistanceOp.nearestPoints(g0.unwrap(), g1.unwrap()));
    }

    /** nearestPoints */
    public a_2[] b() {
        return a_2.wrap(op.nearestPoints());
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
