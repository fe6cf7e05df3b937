package com.midaza.gl.render.feature;

import com.a.a.b.a_2;
import com.a.a.b.x;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.model.Feature;

import java.util.ArrayList;
import java.util.List;

import org.poly2tri.Poly2Tri;
import org.poly2tri.triangulation.TriangulationPoint;
import org.poly2tri.triangulation.delaunay.DelaunayTriangle;
import org.poly2tri.triangulation.point.TPoint;
import org.poly2tri.triangulation.sets.PointSet;

/**
 * 将Geometry类转换成三角形数据
 */
public class GeometryConverter {

    /**
     * Adds one projected point array per part to outLines and returns the total edge count, n-1
     * edges for n points per part; e.g. parts of 5 and 4 points give 4 + 3 = 7.
     */
    public static int collectPointSets(AbstractMapView mapView, Feature feature, List<a_2[]> outLines) {
        int edges = 0;
        if (feature.getGeometry() instanceof x) {
            x multiGeometry = (x) feature.getGeometry();
            for (int j = 0; j < multiGeometry.c(); j++) {
                outLines.add(projectCoords(mapView, multiGeometry.a(j)));
                edges += multiGeometry.a(j).f().length - 1;
            }

        } else {
            outLines.add(projectCoords(mapView, feature.getGeometry()));
            edges += feature.getGeometry().f().length - 1;
        }
        return edges;
    }

    /**
     * Callers treat each entry of the returned list as one triangle. All points get z 0. An
     * exception during processing is only printed, and whatever pointSet.getTriangles() then holds is still
     * returned.
     */
    public static List<DelaunayTriangle> toShapePoints(a_2[] coordinates) {
        List<TriangulationPoint> pts = new ArrayList<>();
        for (a_2 xy : coordinates) {
            pts.add(new TPoint(xy.a, xy.b, 0));
        }
        PointSet pointSet = new PointSet(pts);
        try {
            Poly2Tri.triangulate(pointSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointSet.getTriangles();
    }
    /**
     * Output keeps the input length and order, with x and y passed through the view's
     * normalization and z set to 0.
     */
    private static a_2[] projectCoords(AbstractMapView mapView, com.a.a.b.j geometry) {
        a_2[] coordinates = new a_2[geometry.f().length];
        for (int j = 0; j < geometry.f().length; j++) {
            a_2 xy = geometry.f()[j];
            coordinates[j] = new a_2(mapView.toNormalizedX(xy.a), mapView.toNormalizedY(xy.b), 0);
        }
        return coordinates;
    }
}
