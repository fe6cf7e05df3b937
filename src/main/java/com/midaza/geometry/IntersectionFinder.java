package com.midaza.geometry;

import com.a.a.b.j;
import com.a.a.b.y;
import com.a.a.i.a.b;
import com.a.a.i.a.c;

public class IntersectionFinder {
    public IntersectionFinder() {
    }

    public static c findIntersection(j line, y point, double snapTol) {
        b segIntSnapRounder = new b(line, point);
        c inter = segIntSnapRounder.c()[0];
        // A snapTol of zero disables the check. Otherwise, null is returned when
        // inter.b().b(point.e()) exceeds snapTol.
        return snapTol != 0.0D && inter.b().b(point.e()) > snapTol?null:inter;
    }
}
