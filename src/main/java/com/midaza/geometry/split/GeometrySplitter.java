package com.midaza.geometry.split;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.linearref.LengthIndexedLine;
import org.locationtech.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.List;

public class GeometrySplitter {
    /**
     * Returns the first entry of DistanceOp.nearestPoints, unless DistanceOp.distance reports
     * Double.MAX_VALUE or more.
     */
    public static Coordinate locatePoint(Point point, LineString linestring) {
        double distance = DistanceOp.distance(linestring, point);
        if (distance >= Double.MAX_VALUE) { // No usable distance: fall back to the middle of the line
            return (new LengthIndexedLine(linestring)).extractPoint(linestring.getLength() / 2);
        }

        Coordinate[] closest = DistanceOp.nearestPoints(linestring, point);
        return closest[0];
    }

    /**
     * Returns an empty list when isEmpty() is true. A LineString is returned as its only element,
     * and a MultiLineString gives its children minus those whose isEmpty() is true. Any other type
     * throws.
     */
    private static List<Geometry> flattenGeometry(Geometry collection) {
        List<Geometry> result = new ArrayList<>();
        if (!collection.isEmpty()) {
            if (collection instanceof LineString) {
                result.add(collection);
            } else {
                if (!(collection instanceof MultiLineString)) {
                    throw new RuntimeException("Unsupported collection " + collection.toText());
                }
                for (int i = 0; i < collection.getNumGeometries(); i++) {
                    Geometry obj = collection.getGeometryN(i);
                    if (!obj.isEmpty()) {
                        result.add(obj);
                    }
                }
            }
        }
        return result;
    }

    public static List<Geometry> clipGeometry(Geometry geometry, Geometry clip) {
        List<Geometry> result = new ArrayList<>();
        Geometry inside;
        // A LineString or MultiLineString clipped by a Point goes through split only, so no outside
        // part is produced.
        if ((geometry instanceof LineString || geometry instanceof MultiLineString) && clip instanceof Point) {
            inside = com.midaza.geometry.GeometrySplitter.split(geometry, clip);
            if (inside == null) {
                // The point lies on none of the lines: nothing to split, keep the geometry whole
                inside = geometry;
            }
        } else {
            // Intersection of the geometry and clip
            Geometry outside = geometry.intersection(clip);
            // Subtract clip from the geometry
            inside = geometry.difference(clip);

            // Outside parts of any other type are dropped. Kept outside parts come before the
            // inside parts.
            if (outside instanceof LineString || outside instanceof MultiLineString) {
                result.addAll(flattenGeometry(outside));
            }
        }

        // Inside must be a LineString or a MultiLineString, or report isEmpty(); otherwise
        // flattenGeometry throws.
        result.addAll(flattenGeometry(inside));

        return result;
    }
}
