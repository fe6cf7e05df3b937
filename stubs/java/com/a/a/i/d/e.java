package com.a.a.i.d;

import com.a.a.b.j;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.polygonize.Polygonizer;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for the obfuscated JTS Polygonizer (org.locationtech.jts.operation.polygonize.Polygonizer). */
public class e {

    private final Polygonizer polygonizer = new Polygonizer();

    public e() {
    }

    /** add */
    public void a(j geometry) {
        polygonizer.add(geometry.unwrap());
    }

    /** getPolygons */
    public Collection a() {
        ArrayList<j> result = new ArrayList<>();
        for (Object polygon : polygonizer.getPolygons()) {
            result.add(j.wrap((Geometry) polygon));
        }
        return result;
    }
}
