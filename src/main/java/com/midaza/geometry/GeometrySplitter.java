/*
 * Splits a JTS geometry by a cutter, dispatching on the source's type. A polygon is cut by a line:
 * its ring segments and the cutter are noded together by a unary union and polygonized. Only faces
 * whose interior point lies in the original polygon are kept. A line is cut by another line
 * through a JTS difference. At a point, the vertices are walked up to the segment nearest that
 * point. Multi geometries split each member and keep unsplit members as they are; several paths
 * return null when nothing is split or an input is null.
 */
package com.midaza.geometry;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.distance.GeometryLocation;
import org.locationtech.jts.operation.polygonize.Polygonizer;
import org.locationtech.jts.operation.union.UnaryUnionOp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

public class GeometrySplitter {
    public GeometrySplitter() {
    }

    public static Geometry split(Geometry source, Geometry cutter) {
        // Either argument being null returns null rather than throwing.
        if(source != null && cutter != null) {
            if(source instanceof Polygon) {
                // For Polygon and MultiPolygon sources the cutter is cast to LineString unchecked,
                // so other cutter types throw ClassCastException.
                return splitPolygonByLine((Polygon)source, (LineString)cutter);
            } else if(source instanceof MultiPolygon) {
                return splitPolygonsByLine((MultiPolygon)source, (LineString)cutter);
            } else if(source instanceof LineString) {
                if(cutter instanceof LineString) {
                    return splitLineByLine((LineString)source, (LineString)cutter);
                }

                if(cutter instanceof Point) {
                    // Point cutters use a snap tolerance of 0.00001: a point farther than that
                    // from the line does not cut it.
                    return splitLineByPoint((LineString)source, (Point) cutter, 0.00001D);
                }
            } else if(source instanceof MultiLineString) {
                if(cutter instanceof LineString) {
                    return splitMultiLineByLine((MultiLineString)source, (LineString)cutter);
                }

                if(cutter instanceof Point) {
                    return splitMultiLineByPoint((MultiLineString)source, (Point) cutter, 0.00001D);
                }
            }

            // Reached for any other pairing, including a LineString or MultiLineString source with
            // a cutter that is neither LineString nor Point.
            throw new GeometryException("Split a " + source.getGeometryType() + " by a " + cutter.getGeometryType() + " is not supported.");
        } else {
            return null;
        }
    }

    private static Geometry splitLineByLine(LineString line, LineString cutter) {
        // Returns the JTS difference directly, so this path never yields null and the result type
        // is whatever the overlay produces.
        return line.difference(cutter);
    }

    private static Geometry splitMultiLineByLine(MultiLineString multiLine, LineString cutter) {
        Geometry result = multiLine.difference(cutter);
        // A LineString result is rewrapped from its getGeometryN(0) element through the factory's
        // createMultiLineString; other results pass through.
        return result instanceof LineString?SridFactories.getDefault().createMultiLineString(new LineString[]{(LineString)result.getGeometryN(0)}):result;
    }

    private static Geometry splitPolygonsByLine(MultiPolygon polygons, LineString cutter) {
        ArrayList polygonsResult = new ArrayList();
        // noSplit stays true unless at least one member was cut; when no member is cut, null is
        // returned instead of a copy.
        boolean noSplit = true;

        // Members the cutter leaves whole come back as null and are kept unchanged. As for a single
        // polygon, only the pieces inside the member are kept, so a hole does not come back.
        for(int i = 0; i < polygons.getNumGeometries(); ++i) {
            Collection polygonResult = filterSplitPolygons((Polygon)polygons.getGeometryN(i), cutter);
            if(polygonResult != null) {
                polygonsResult.addAll(polygonResult);
                noSplit = false;
            } else {
                polygonsResult.add(polygons.getGeometryN(i));
            }
        }

        if(!noSplit) {
            // buildGeometry gives a single Polygon for one kept piece and a MultiPolygon for
            // several.
            return SridFactories.getDefault().buildGeometry(polygonsResult);
        } else {
            return null;
        }
    }

    private static Geometry splitPolygonByLine(Polygon polygon, LineString cutter) {
        // A cutter that leaves the polygon in one piece gives null; otherwise the kept pieces go
        // through buildGeometry.
        return filterSplitPolygons(polygon,cutter)!=null?SridFactories.getDefault().buildGeometry(filterSplitPolygons(polygon,cutter)):null;
    }

    private static MultiLineString splitLineByPoint(LineString line, Point splitPoint, double snapTolerance) {
        // When the point sits on an endpoint, the line comes back unchanged as the only member of
        // the MultiLineString.
        LineString[] splitLines = splitLineAtPoint(line, splitPoint, snapTolerance);
        return SridFactories.getDefault().createMultiLineString(splitLines);
    }

    private static MultiLineString splitMultiLineByPoint(MultiLineString multiLine, Point splitPoint, double snapTolerance) {
        ArrayList splitLines = new ArrayList();
        int lineCount = multiLine.getNumGeometries();
        boolean noSplit = true;

        for(int i = 0; i < lineCount; ++i) {
            LineString line = (LineString)multiLine.getGeometryN(i);
            LineString[] splitResultForOneLine = splitLineAtPoint(line, splitPoint, snapTolerance);
            // A line whose endpoint is the point returns a one-element array, not null, so it
            // still clears noSplit.
            if(splitResultForOneLine != null) {
                Collections.addAll(splitLines, splitResultForOneLine);
                noSplit = false;
            } else {
                splitLines.add(line);
            }
        }

        if(noSplit) {
            return null;
        } else {
            return SridFactories.getDefault().createMultiLineString((LineString[])splitLines.toArray(new LineString[splitLines.size()]));
        }
    }

    // Keeps only the split pieces whose interior point lies inside the original polygon
    private static Collection<Polygon> filterSplitPolygons(Polygon polygon, LineString cutter){
        Collection splitPolygons = polygonizeWithLine(polygon, cutter);
        // Fewer than two faces means the cutter did not divide the polygon.
        if(splitPolygons != null && splitPolygons.size() > 1) {
            ArrayList polygonsResult = new ArrayList();
            for(Iterator iterator = splitPolygons.iterator(); iterator.hasNext();){
                Polygon piece = (Polygon)iterator.next();
                // A face formed inside a hole has its interior point outside the polygon, so this
                // test is what drops holes from the result.
                if(polygon.contains(piece.getInteriorPoint())){
                    polygonsResult.add(piece);
                }
            }
            return polygonsResult;
        }else{
            return null;
        }
    }

    private static LineString[] splitLineAtPoint(LineString line, Point splitPoint, double snapTolerance) {
        Coordinate[] vertices = line.getCoordinates();
        Coordinate startPoint = vertices[0];
        Coordinate endPoint = vertices[vertices.length - 1];
        Coordinate splitVertex = splitPoint.getCoordinate();
        // The point must be more than 0.00001 from both endpoints; at either endpoint the line is
        // returned whole as a single piece.
        if(splitVertex.distance(startPoint) > 1.0E-5D && splitVertex.distance(endPoint) > 1.0E-5D) {
            ArrayList result1 = new ArrayList();
            result1.add(vertices[0]);
            ArrayList result2 = new ArrayList();
            // findIntersection gives the nearest location on the line with its segment index, or
            // null when the point is beyond snapTolerance.
            GeometryLocation inter = IntersectionFinder.findIntersection(line, splitPoint, snapTolerance);
            if(inter != null) {
                int segmentIndex = inter.getSegmentIndex();
                Coordinate intPt = inter.getCoordinate();

                for(int i = 1; i < vertices.length; ++i) {
                    // Vertices that end a segment before segmentIndex go to the first piece.
                    // Example: with four vertices and segmentIndex 1, the first piece is v0, v1,
                    // intPt and the second is intPt, v2, v3.
                    boolean seg = i - 1 < segmentIndex;
                    if(seg) {
                        result1.add(vertices[i]);
                    } else {
                        boolean atIntersection = i - 1 == segmentIndex;
                        if(atIntersection) {
                            // intPt is one object placed in both pieces, so its interpolated z is
                            // shared. The value is NaN if either end lacks one.
                            intPt.z = Interpolator.interpolate(vertices[i - 1], vertices[i], intPt);
                            result1.add(intPt);
                            result2.add(intPt);
                            // When intPt equals2D-matches the next vertex, that vertex is skipped
                            // so the second piece does not repeat it.
                            if(intPt.equals2D(vertices[i])) {
                                continue;
                            }

                            result2.add(vertices[i]);
                        } else {
                            result2.add(vertices[i]);
                        }
                    }
                }

                GeometryFactory factory = SridFactories.getDefault();
                // Both pieces share the intPt object at the cut, so the second starts exactly
                // where the first ends.
                return new LineString[]{factory.createLineString((Coordinate[])result1.toArray(new Coordinate[result1.size()])), factory.createLineString((Coordinate[])result2.toArray(new Coordinate[result2.size()]))};
            } else {
                return null;
            }
        } else {
            return new LineString[]{line};
        }
    }

    /**
     * Breaks the rings into two-point segments and unions them with the cutter so every crossing
     * becomes a node; the Polygonizer then forms the closed faces.
     */
    private static Collection<Polygon> polygonizeWithLine(Polygon polygon, LineString cutter) {
        LinkedList lineStrings = new LinkedList();
        // Segments of polygon.getExteriorRing(), then the cutter, then segments of each
        // polygon.getInteriorRingN(i) share one list before lineNoder runs.
        LineSegmenter.addSegments(polygon.getExteriorRing(), lineStrings);
        lineStrings.add(cutter);

        for(int i = 0; i < polygon.getNumInteriorRing(); ++i) {
            LineSegmenter.addSegments(polygon.getInteriorRingN(i), lineStrings);
        }

        // Polygonizer needs noded input; the union splits ring segments and the cutter at each
        // crossing so the new faces can close.
        UnaryUnionOp lineNoder = new UnaryUnionOp(lineStrings);
        Geometry nodedLines = lineNoder.union();
        Polygonizer polygonizer = new Polygonizer();
        polygonizer.add(nodedLines);
        Collection polys = polygonizer.getPolygons();
        // One face or none means the polygon was not divided, reported as null.
        return polys.size() <= 1?null:polys;
    }
}
