package com.midaza.gl.utils;

import com.a.a.b.a_2;
import com.a.a.b.j;
import com.a.a.b.k;
import com.a.a.b.n;
import com.a.a.b.z;

import java.util.List;

public class GeometryUtils {


    /**
     * Appends vertex arrays to rings and returns a vertex total. A k adds one array per part, from
     * a(0) to a(c()-1). Any other geometry adds f(). With includeHole false, each array counts one
     * fewer, so 5 vertices count 4.
     */
    public static int collectCoordinates(j geometry, List<a_2[]> rings,
                                          boolean includeHole) {
        int count = 0;
        if (geometry instanceof k) {
            k multiPolygon = (k)geometry;
            for (int i = 0; i < multiPolygon.c(); i++) {
                a_2[] vertices = multiPolygon.a(i).f();
                if (includeHole) {
                    count += vertices.length;
                } else {
                    count += vertices.length - 1;
                }
                rings.add(vertices);
            }
        } else {
            a_2[] vertices = geometry.f();
            rings.add(vertices);
            if (includeHole) {
                count = geometry.f().length;
            } else {
                count = geometry.f().length - 1;
            }
        }
        return count;
    }

    /**
     * The ring runs vertex1, (vertex1.a, vertex2.b), vertex2, (vertex2.a, vertex1.b), then vertex1
     * again. The first point is repeated to close it.
     */
    public static  z createRectangle(n geometryFactory, a_2 vertex1, a_2 vertex2){
        a_2 vertex=vertex1;//左上
        a_2 vertex3=vertex2;//右下
        a_2 vertex5=vertex;
        a_2 bottomLeft=new a_2(vertex.a,vertex3.b);//左下
        a_2 vertex4=new a_2(vertex3.a,vertex.b);//右上
        return geometryFactory.c(new a_2[]{vertex5,bottomLeft,vertex3,vertex4,vertex5});
    }


    /**
     * segs must be at least 1. Returns segs + 1 points, with the last point the same as the first.
     * Angles increase from 0, so segs 4 gives 0°, 90°, 180°, 270°, then the start point again.
     */
    public static a_2[] createCircle(int segs, double centerX, double centerY, double radius) {
        a_2[] circle = new a_2[segs + 1];
        for (int i = 0; i < segs; i++) {
            double theta = (double) i / segs * Math.PI * 2.0;
            double sin = Math.sin(theta);
            double cos = Math.cos(theta);
            double x = cos * radius;
            double y = sin * radius;
            circle[i] = new a_2(x + centerX, y + centerY);
        }
        circle[segs] = circle[0];
        return circle;
    }

    public static a_2[] computeOverlay(j objectA, j objectB) {

        com.a.a.i.a.b b = new com.a.a.i.a.b(objectA, objectB);
        a_2[] vertices = b.b();
        return vertices;
    }

}
