package com.midaza.gl.utils;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.distance.DistanceOp;

import java.util.List;

public class GeometryUtils {


    /**
     * Appends vertex arrays to rings and returns a vertex total. A GeometryCollection adds one
     * array per part, from getGeometryN(0) to getGeometryN(getNumGeometries()-1). Any other
     * geometry adds getCoordinates(). With includeHole false, each array counts one fewer, so 5
     * vertices count 4.
     */
    public static int collectCoordinates(Geometry geometry, List<Coordinate[]> rings,
                                          boolean includeHole) {
        int count = 0;
        if (geometry instanceof GeometryCollection) {
            GeometryCollection multiPolygon = (GeometryCollection)geometry;
            for (int i = 0; i < multiPolygon.getNumGeometries(); i++) {
                Coordinate[] vertices = multiPolygon.getGeometryN(i).getCoordinates();
                if (includeHole) {
                    count += vertices.length;
                } else {
                    count += vertices.length - 1;
                }
                rings.add(vertices);
            }
        } else {
            Coordinate[] vertices = geometry.getCoordinates();
            rings.add(vertices);
            if (includeHole) {
                count = geometry.getCoordinates().length;
            } else {
                count = geometry.getCoordinates().length - 1;
            }
        }
        return count;
    }

    /**
     * The ring runs vertex1, (vertex1.x, vertex2.y), vertex2, (vertex2.x, vertex1.y), then vertex1
     * again. The first point is repeated to close it.
     */
    public static  Polygon createRectangle(GeometryFactory geometryFactory, Coordinate vertex1, Coordinate vertex2){
        Coordinate vertex=vertex1;//左上
        Coordinate vertex3=vertex2;//右下
        Coordinate vertex5=vertex;
        Coordinate bottomLeft=new Coordinate(vertex.x,vertex3.y);//左下
        Coordinate vertex4=new Coordinate(vertex3.x,vertex.y);//右上
        return geometryFactory.createPolygon(new Coordinate[]{vertex5,bottomLeft,vertex3,vertex4,vertex5});
    }


    /**
     * segs must be at least 1. Returns segs + 1 points, with the last point the same as the first.
     * Angles increase from 0, so segs 4 gives 0°, 90°, 180°, 270°, then the start point again.
     */
    public static Coordinate[] createCircle(int segs, double centerX, double centerY, double radius) {
        Coordinate[] circle = new Coordinate[segs + 1];
        for (int i = 0; i < segs; i++) {
            double theta = (double) i / segs * Math.PI * 2.0;
            double sin = Math.sin(theta);
            double cos = Math.cos(theta);
            double x = cos * radius;
            double y = sin * radius;
            circle[i] = new Coordinate(x + centerX, y + centerY);
        }
        circle[segs] = circle[0];
        return circle;
    }

    public static Coordinate[] nearestPoints(Geometry objectA, Geometry objectB) {

        DistanceOp b = new DistanceOp(objectA, objectB);
        return b.nearestPoints();
    }

}
