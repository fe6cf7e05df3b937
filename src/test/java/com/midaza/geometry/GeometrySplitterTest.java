/*
 * Tests of two splitter classes on JTS geometries. The fully qualified
 * com.midaza.geometry.split.GeometrySplitter projects a point onto a line (locatePoint) and cuts
 * lines at a point (clipGeometry). The unqualified GeometrySplitter is the one in this package,
 * and its split cuts polygons and lines with a cutting line. The checks look at piece counts,
 * coordinate order, areas and lengths.
 */
package com.midaza.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.Polygon;

import org.junit.Test;

import java.util.List;

public class GeometrySplitterTest {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private static LineString line(double... xy) {
        // Flat x, y pairs become coordinates; a trailing odd value is dropped by the integer
        // division.
        Coordinate[] points = new Coordinate[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Coordinate(xy[2 * i], xy[2 * i + 1]);
        }
        return FACTORY.createLineString(points);
    }

    @Test
    public void lineIsClippedAtTheNearestPointOfAPoint() {
        LineString road = line(0, 0, 10, 0, 10, 10);
        // (4, 3) projects straight down onto the segment y = 0 at (4, 0), 3 away; the vertical
        // segment at x = 10 is 6 away.
        Coordinate at = com.midaza.geometry.split.GeometrySplitter.locatePoint(FACTORY.createPoint(new Coordinate(4, 3)), road);
        assertEquals(new Coordinate(4, 0), at);

        // The pieces come in line order and both keep the cut point, so the second starts at (4,
        // 0) and keeps the corner (10, 0).
        List<Geometry> pieces = com.midaza.geometry.split.GeometrySplitter.clipGeometry(road, FACTORY.createPoint(at));

        assertEquals(2, pieces.size());
        assertArrayEquals(new Coordinate[]{new Coordinate(0, 0), new Coordinate(4, 0)}, pieces.get(0).getCoordinates());
        assertArrayEquals(new Coordinate[]{new Coordinate(4, 0), new Coordinate(10, 0), new Coordinate(10, 10)}, pieces.get(1).getCoordinates());
    }

    @Test
    public void pointAtAnEndLeavesTheLineWhole() {
        LineString road = line(0, 0, 10, 0);

        // A cut at an endpoint yields no empty piece; the one piece equals the input.
        List<Geometry> pieces = com.midaza.geometry.split.GeometrySplitter.clipGeometry(road, FACTORY.createPoint(new Coordinate(10, 0)));

        assertEquals(1, pieces.size());
        assertArrayEquals(road.getCoordinates(), pieces.get(0).getCoordinates());
    }

    @Test
    public void multiLineOffThePointStaysWhole() {
        MultiLineString roads = FACTORY.createMultiLineString(new LineString[]{line(0, 0, 10, 0), line(0, 5, 10, 5)});

        // (4, 3) lies on neither member line, so both members come back unchanged and in order.
        List<Geometry> pieces = com.midaza.geometry.split.GeometrySplitter.clipGeometry(roads, FACTORY.createPoint(new Coordinate(4, 3)));

        assertEquals(2, pieces.size());
        assertArrayEquals(roads.getGeometryN(1).getCoordinates(), pieces.get(1).getCoordinates());
    }

    @Test
    public void polygonAndLineAreSplitByALine() {
        Polygon square = FACTORY.createPolygon(new Coordinate[]{new Coordinate(0, 0), new Coordinate(10, 0), new Coordinate(10, 10), new Coordinate(0, 10), new Coordinate(0, 0)});
        LineString cutter = line(4, -1, 4, 11);

        // The cutter overshoots both edges of the square, so it cuts fully: 4 × 10 = 40 on the
        // left and 60 on the right.
        Geometry halves = GeometrySplitter.split(square, cutter);
        assertEquals(2, halves.getNumGeometries());
        assertTrue(halves.getGeometryN(0) instanceof Polygon);
        assertEquals(100, halves.getGeometryN(0).getArea() + halves.getGeometryN(1).getArea(), 1e-9);
        assertEquals(40, Math.min(halves.getGeometryN(0).getArea(), halves.getGeometryN(1).getArea()), 1e-9);

        // The line crosses the cutter at (4, 5), giving two parts, 4 and 6 long.
        Geometry lines = GeometrySplitter.split(line(0, 5, 10, 5), cutter);
        assertTrue(lines instanceof MultiLineString);
        assertEquals(2, lines.getNumGeometries());
        assertEquals(10, lines.getLength(), 1e-9);
    }

    @Test
    public void multiPolygonKeepsTheMembersTheCutterMisses() {
        Geometry squares = FACTORY.createMultiPolygon(new Polygon[]{
                (Polygon) FACTORY.toGeometry(new Envelope(0, 10, 0, 10)), (Polygon) FACTORY.toGeometry(new Envelope(20, 30, 0, 10))});
        // the second square with a 4 x 4 hole, cut through that hole
        Geometry holed = FACTORY.createMultiPolygon(new Polygon[]{(Polygon) squares.getGeometryN(0),
                (Polygon) squares.getGeometryN(1).difference(FACTORY.toGeometry(new Envelope(23, 27, 3, 7)))});

        // Only the first square is cut, so its two halves plus the whole second square make 3
        // members with area 100 + 100.
        Geometry pieces = GeometrySplitter.split(squares, line(4, -1, 4, 11));
        // x = 25 runs through the hole, giving two halves of the holed square plus the untouched
        // first square: 100 + (100 − 16) = 184.
        Geometry holedPieces = GeometrySplitter.split(holed, line(25, -1, 25, 11));

        assertEquals(3, pieces.getNumGeometries());
        assertEquals(200, pieces.getArea(), 1e-9);
        assertEquals(3, holedPieces.getNumGeometries());
        assertEquals(184, holedPieces.getArea(), 1e-9);
    }
}
