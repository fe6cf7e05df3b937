package org.a;

import org.poly2tri.Poly2Tri;

/** Stand-in for the obfuscated poly2tri entry point (org.poly2tri.Poly2Tri). */
public class a_2 {

    /** triangulate */
    public static void a(org.a.a.a.a_2 pointSet) {
        Poly2Tri.triangulate(pointSet.unwrap());
    }
}
