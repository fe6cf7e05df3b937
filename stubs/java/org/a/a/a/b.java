package org.a.a.a;

/** Stand-in for the obfuscated poly2tri TPoint (org.poly2tri.triangulation.point.TPoint). */
public class b extends org.a.b.g {

    public b(double x, double y, double z) {
        super(x, y, z);
    }
}
