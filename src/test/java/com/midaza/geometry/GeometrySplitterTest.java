package com.midaza.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.a.a.b.a_2;
import com.a.a.b.j;
import com.a.a.b.n;
import com.a.a.b.r;
import com.a.a.b.v;
import com.a.a.b.z;

import org.junit.Test;

import java.util.List;

public class GeometrySplitterTest {

    private static final n FACTORY = new n();

    private static r line(double... xy) {
        a_2[] points = new a_2[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new a_2(xy[2 * i], xy[2 * i + 1]);
        }
        return FACTORY.d(points);
    }

    @Test
    public void lineIsClippedAtTheNearestPointOfAPoint() {
        r road = line(0, 0, 10, 0, 10, 10);
        a_2 at = com.midaza.geometry.split.GeometrySplitter.locatePoint(FACTORY.a(new a_2(4, 3)), road);
        assertEquals(new a_2(4, 0), at);

        List<j> pieces = com.midaza.geometry.split.GeometrySplitter.clipGeometry(road, FACTORY.a(at));

        assertEquals(2, pieces.size());
        assertArrayEquals(new a_2[]{new a_2(0, 0), new a_2(4, 0)}, pieces.get(0).f());
        assertArrayEquals(new a_2[]{new a_2(4, 0), new a_2(10, 0), new a_2(10, 10)}, pieces.get(1).f());
    }

    @Test
    public void pointAtAnEndLeavesTheLineWhole() {
        r road = line(0, 0, 10, 0);

        List<j> pieces = com.midaza.geometry.split.GeometrySplitter.clipGeometry(road, FACTORY.a(new a_2(10, 0)));

        assertEquals(1, pieces.size());
        assertArrayEquals(road.f(), pieces.get(0).f());
    }

    @Test
    public void multiLineOffThePointStaysWhole() {
        v roads = FACTORY.a(new r[]{line(0, 0, 10, 0), line(0, 5, 10, 5)});

        List<j> pieces = com.midaza.geometry.split.GeometrySplitter.clipGeometry(roads, FACTORY.a(new a_2(4, 3)));

        assertEquals(2, pieces.size());
        assertArrayEquals(roads.a(1).f(), pieces.get(1).f());
    }

    @Test
    public void polygonAndLineAreSplitByALine() {
        z square = FACTORY.c(new a_2[]{new a_2(0, 0), new a_2(10, 0), new a_2(10, 10), new a_2(0, 10), new a_2(0, 0)});
        r cutter = line(4, -1, 4, 11);

        j halves = GeometrySplitter.split(square, cutter);
        assertEquals(2, halves.c());
        assertTrue(halves.a(0) instanceof z);
        assertEquals(100, halves.a(0).k() + halves.a(1).k(), 1e-9);
        assertEquals(40, Math.min(halves.a(0).k(), halves.a(1).k()), 1e-9);

        j lines = GeometrySplitter.split(line(0, 5, 10, 5), cutter);
        assertTrue(lines instanceof v);
        assertEquals(2, lines.c());
        assertEquals(10, lines.l(), 1e-9);
    }
}
