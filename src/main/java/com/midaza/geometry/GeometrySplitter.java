package com.midaza.geometry;

import com.a.a.b.a_2;
import com.a.a.b.j;
import com.a.a.b.n;
import com.a.a.b.r;
import com.a.a.b.v;
import com.a.a.b.x;
import com.a.a.b.y;
import com.a.a.b.z;
import com.a.a.i.a.c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Splits by runtime type of source and cutter; results come from the SRID 0 factory.
 */
public class GeometrySplitter {
    public GeometrySplitter() {
    }

    public static j split(j source, j cutter) {
        // A null source or cutter returns null instead of throwing.
        if(source != null && cutter != null) {
            if(source instanceof z) {
                // For z and x sources the cutter is cast to r unchecked, so other cutter types
                // throw ClassCastException.
                return splitPolygonByLine((z)source, (r)cutter);
            } else if(source instanceof x) {
                return splitPolygonsByLine((x)source, (r)cutter);
            } else if(source instanceof r) {
                if(cutter instanceof r) {
                    return splitLineByLine((r)source, (r)cutter);
                }

                if(cutter instanceof y) {
                    // Point cutters always use a fixed 0.00001 snap tolerance.
                    return splitLineByPoint((r)source, (y) cutter, 0.00001D);
                }
            } else if(source instanceof v) {
                if(cutter instanceof r) {
                    return splitMultiLineByLine((v)source, (r)cutter);
                }

                if(cutter instanceof y) {
                    return splitMultiLineByPoint((v)source, (y) cutter, 0.00001D);
                }
            }

            // Reached for any other pairing, including an r or v source with a cutter that is
            // neither r nor y.
            throw new GeometryException("Split a " + source.a() + " by a " + cutter.a() + " is not supported.");
        } else {
            return null;
        }
    }

    private static j splitLineByLine(r line, r cutter) {
        return line.f(cutter);
    }

    private static j splitMultiLineByLine(v multiLine, r cutter) {
        j result = multiLine.f(cutter);
        // An r result is rewrapped from its a(0) element through the factory's a; other results
        // pass through.
        return result instanceof r?SridFactories.getDefault().a(new r[]{(r)result.a(0)}):result;
    }

    private static j splitPolygonsByLine(x polygons, r cutter) {
        ArrayList polygonsResult = new ArrayList();

        // Members the cutter leaves whole come back as null and add nothing.
        for(int i = 0; i < polygons.c(); ++i) {
            Collection polygonResult = polygonizeWithLine((z)polygons.a(i), cutter);
            if(polygonResult != null) {
                polygonsResult.addAll(polygonResult);
            }
        }

        // Null when no member was split, so callers must handle null as well as the exception.
        if(!polygonsResult.isEmpty()) {
            return SridFactories.getDefault().e(polygonsResult);
        } else {
            return null;
        }
    }

    private static j splitPolygonByLine(z polygon, r cutter) {
        // Null unless polygonizing yields more than one piece.
        return filterSplitPolygons(polygon,cutter)!=null?SridFactories.getDefault().e(filterSplitPolygons(polygon,cutter)):null;
    }

    private static v splitLineByPoint(r line, y splitPoint, double snapTolerance) {
        // A point within 1e-5 of either end gives back the line unchanged as its only piece.
        r[] splitLines = splitLineAtPoint(line, splitPoint, snapTolerance);
        return SridFactories.getDefault().a(splitLines);
    }

    private static v splitMultiLineByPoint(v multiLine, y splitPoint, double snapTolerance) {
        ArrayList splitLines = new ArrayList();
        int lineCount = multiLine.c();
        // A line whose end is near the point counts as split too, since splitLineAtPoint returns
        // it alone, not null.
        boolean noSplit = true;

        for(int i = 0; i < lineCount; ++i) {
            r line = (r)multiLine.a(i);
            r[] splitResultForOneLine = splitLineAtPoint(line, splitPoint, snapTolerance);
            if(splitResultForOneLine != null) {
                Collections.addAll(splitLines, splitResultForOneLine);
                noSplit = false;
            } else {
                // Lines with no intersection are kept unchanged, so every input line stays in the
                // result.
                splitLines.add(line);
            }
        }

        if(noSplit) {
            return null;
        } else {
            return SridFactories.getDefault().a((r[])splitLines.toArray(new r[splitLines.size()]));
        }
    }

    // Keeps only the split pieces whose interior point lies inside the original polygon
    private static Collection<z> filterSplitPolygons(z polygon, r cutter){
        Collection splitPolygons = polygonizeWithLine(polygon, cutter);
        // Fewer than two pieces means no split, and null reaches splitPolygonByLine.
        if(splitPolygons != null && splitPolygons.size() > 1) {
            ArrayList polygonsResult = new ArrayList();
            for(Iterator iterator = splitPolygons.iterator(); iterator.hasNext();){
                z piece = (z)iterator.next();
                if(polygon.b(piece.n())){
                    polygonsResult.add(piece);
                }
            }
            return polygonsResult;
        }else{
            return null;
        }
    }

    private static r[] splitLineAtPoint(r line, y splitPoint, double snapTolerance) {
        a_2[] vertices = line.f();
        a_2 startPoint = vertices[0];
        a_2 endPoint = vertices[vertices.length - 1];
        a_2 splitVertex = splitPoint.e();
        // Points within a fixed 1e-5 of either end do not split the line, whatever snapTolerance
        // is.
        if(splitVertex.b(startPoint) > 1.0E-5D && splitVertex.b(endPoint) > 1.0E-5D) {
            ArrayList result1 = new ArrayList();
            result1.add(vertices[0]);
            ArrayList result2 = new ArrayList();
            // No intersection within tolerance makes the whole split return null.
            c inter = IntersectionFinder.findIntersection(line, splitPoint, snapTolerance);
            if(inter != null) {
                // Vertices A,B,C,D with segmentIndex 1 give pieces A,B,P and P,C,D, where P is
                // intPt.
                int segmentIndex = inter.a();
                a_2 intPt = inter.b();

                for(int i = 1; i < vertices.length; ++i) {
                    boolean seg = i - 1 < segmentIndex;
                    if(seg) {
                        result1.add(vertices[i]);
                    } else {
                        boolean atIntersection = i - 1 == segmentIndex;
                        if(atIntersection) {
                            // intPt is one object placed in both pieces, so its interpolated c is
                            // shared. The value is NaN if either end lacks one.
                            intPt.c = Interpolator.interpolate(vertices[i - 1], vertices[i], intPt);
                            result1.add(intPt);
                            result2.add(intPt);
                            // When intPt a-matches the next vertex, that vertex is skipped so the
                            // second piece does not repeat it.
                            if(intPt.a(vertices[i])) {
                                continue;
                            }

                            result2.add(vertices[i]);
                        } else {
                            result2.add(vertices[i]);
                        }
                    }
                }

                n factory = SridFactories.getDefault();
                return new r[]{factory.d((a_2[])result1.toArray(new a_2[result1.size()])), factory.d((a_2[])result2.toArray(new a_2[result2.size()]))};
            } else {
                return null;
            }
        } else {
            return new r[]{line};
        }
    }

    private static Collection<z> polygonizeWithLine(z polygon, r cutter) {
        LinkedList lineStrings = new LinkedList();
        // Segments of polygon.x(), then the cutter, then segments of each polygon.b(i) share one
        // list before lineNoder runs.
        LineSegmenter.addSegments(polygon.x(), lineStrings);
        lineStrings.add(cutter);

        for(int noder = 0; noder < polygon.y(); ++noder) {
            LineSegmenter.addSegments(polygon.b(noder), lineStrings);
        }

        com.a.a.i.g.c lineNoder = new com.a.a.i.g.c(lineStrings);
        j nodedLines = lineNoder.a();
        com.a.a.i.d.e polygonizer = new com.a.a.i.d.e();
        polygonizer.a(nodedLines);
        Collection polys = polygonizer.a();
        // Zero or one piece means the cutter did not divide the polygon; null tells every caller
        // there was no split.
        return polys.size() <= 1?null:polys;
    }
}
