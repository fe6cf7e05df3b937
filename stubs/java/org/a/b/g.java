package org.a.b;

import org.poly2tri.triangulation.point.TPoint;

/** Stand-in for the obfuscated poly2tri TriangulationPoint (org.poly2tri.triangulation.TriangulationPoint). */
public class g extends TPoint {

    public g(double x, double y, double z) {
        super(x, y, z);
    }

    /** getXf */
    public float c() {
        return getXf();
    }

    /** getYf */
    public float d() {
        return getYf();
    }
}
