package com.midaza.geometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateArrays;
import org.locationtech.jts.geom.LineString;

import java.util.List;

public class LineSegmenter {

    public static void addSegments(LineString lineString, List<LineString> allSegments) {
        // After removeRepeatedPoints, each consecutive vertex pair becomes a two-point LineString.
        // n vertices add n-1 entries, and fewer than two add none.
        Coordinate[] vertices = CoordinateArrays.removeRepeatedPoints(lineString.getCoordinates());

        for(int i = 0; i < vertices.length - 1; ++i) {
            allSegments.add(SridFactories.getDefault().createLineString(new Coordinate[]{vertices[i], vertices[i + 1]}));
        }

    }

}
