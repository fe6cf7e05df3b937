package org.a.b.a;

import org.a.b.g;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;

/** Stand-in for the obfuscated poly2tri DelaunayTriangle (org.poly2tri.triangulation.delaunay.DelaunayTriangle). */
public class a_2 {

    /** points */
    public final g[] e = new g[3];

    public a_2(DelaunayTriangle triangle) {
        for (int k = 0; k < 3; k++) {
            TriangulationPoint point = triangle.points[k];
            e[k] = point instanceof g ? (g) point : new g(point.getX(), point.getY(), point.getZ());
        }
    }
}
