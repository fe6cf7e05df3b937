package com.midaza.geometry;

import com.a.a.b.a_2;
import com.a.a.b.r;

import java.util.List;

public class LineSegmenter {

    public static void addSegments(r lineString, List<r> allSegments) {
        // After b_2.c, each consecutive vertex pair becomes a two-point r. n vertices add n-1
        // entries, and fewer than two add none.
        a_2[] vertices = com.a.a.b.b_2.c(lineString.f());

        for(int i = 0; i < vertices.length - 1; ++i) {
            allSegments.add(SridFactories.getDefault().d(new a_2[]{vertices[i], vertices[i + 1]}));
        }

    }

}
