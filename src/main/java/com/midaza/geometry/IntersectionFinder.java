package com.midaza.geometry;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.operation.distance.DistanceOp;
import org.locationtech.jts.operation.distance.GeometryLocation;

public class IntersectionFinder {
    public IntersectionFinder() {
    }

    public static GeometryLocation findIntersection(Geometry line, Point point, double snapTol) {
        DistanceOp distanceOp = new DistanceOp(line, point);
        GeometryLocation inter = distanceOp.nearestLocations()[0];
        // A snapTol of zero disables the check. Otherwise, null is returned when
        // inter.getCoordinate().distance(point.getCoordinate()) exceeds snapTol.
        return snapTol != 0.0D && inter.getCoordinate().distance(point.getCoordinate()) > snapTol?null:inter;
    }
}
