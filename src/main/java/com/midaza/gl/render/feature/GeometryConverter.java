/*
 * Turns a feature's polygon geometry into projected coordinate arrays and poly2tri triangles for
 * AreaFill. collectPointSets projects each member of a MultiPolygon, or otherwise the whole
 * geometry, through the map view's normalisation into outLines, and returns the total edge count.
 * toShapePoints then triangulates one such array on its own.
 */
package com.midaza.gl.render.feature;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.MultiPolygon;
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
     * Appends to outLines without clearing it. Each part contributes (coordinates - 1) edges, so a
     * MultiPolygon of two closed squares with 5 coordinates each returns 8.
     */
    public static int collectPointSets(AbstractMapView mapView, Feature feature, List<Coordinate[]> outLines) {
        int edges = 0;
        if (feature.getGeometry() instanceof MultiPolygon) {
            MultiPolygon multiGeometry = (MultiPolygon) feature.getGeometry();
            for (int j = 0; j < multiGeometry.getNumGeometries(); j++) {
                outLines.add(projectCoords(mapView, multiGeometry.getGeometryN(j)));
                edges += multiGeometry.getGeometryN(j).getCoordinates().length - 1;
            }

        } else {
            outLines.add(projectCoords(mapView, feature.getGeometry()));
            edges += feature.getGeometry().getCoordinates().length - 1;
        }
        return edges;
    }

    /**
     * Callers treat each entry of the returned list as one triangle. All points get z 0. An
     * exception during processing is only printed, and whatever pointSet.getTriangles() then holds is still
     * returned.
     */
    public static List<DelaunayTriangle> toShapePoints(Coordinate[] coordinates) {
        List<TriangulationPoint> pts = new ArrayList<>();
        for (Coordinate xy : coordinates) {
            pts.add(new TPoint(xy.x, xy.y, 0));
        }
        // A plain PointSet is triangulated with no edge constraints, so the result depends only on
        // the points, not on the ring order.
        PointSet pointSet = new PointSet(pts);
        try {
            Poly2Tri.triangulate(pointSet);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointSet.getTriangles();
    }
    /**
     * Maps each coordinate through toNormalizedX/Y in order with z 0, and returns an array the
     * same length as the input.
     */
    private static Coordinate[] projectCoords(AbstractMapView mapView, Geometry geometry) {
        Coordinate[] coordinates = new Coordinate[geometry.getCoordinates().length];
        for (int j = 0; j < geometry.getCoordinates().length; j++) {
            Coordinate xy = geometry.getCoordinates()[j];
            coordinates[j] = new Coordinate(mapView.toNormalizedX(xy.x), mapView.toNormalizedY(xy.y), 0);
        }
        return coordinates;
    }
}
