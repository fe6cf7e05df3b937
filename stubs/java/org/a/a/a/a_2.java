package org.a.a.a;

import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;
import org.poly2tri.triangulation.sets.PointSet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the obfuscated poly2tri PointSet (org.poly2tri.triangulation.sets.PointSet). */
public class a_2 {

    private final PointSet pointSet;

    public a_2(List<b> points) {
        pointSet = new PointSet(new ArrayList<TriangulationPoint>(points));
    }

    /** getTriangles */
    public List<org.a.b.a.a_2> c() {
        List<org.a.b.a.a_2> result = new ArrayList<>();
        List<DelaunayTriangle> triangles = pointSet.getTriangles();
        if (triangles != null) {
            for (DelaunayTriangle triangle : triangles) {
                result.add(new org.a.b.a.a_2(triangle));
            }
        }
        return result;
    }

    /** Hand-over to poly2tri. */
    public PointSet unwrap() {
        return pointSet;
    }
}
