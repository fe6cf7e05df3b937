package com.a.a.i.d;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.polygonize.Polygonizer;

import java.util.Collection;

/** Stand-in for the obfuscated JTS Polygonizer (org.locationtech.jts.operation.polygonize.Polygonizer). */
public class e {

    private final Polygonizer polygonizer = new Polygonizer();

    public e() {
    }

    /** add */
    public void a(Geometry geometry) {
        polygonizer.add(geometry);
    }

    /** getPolygons */
    public Collection a() {
        return polygonizer.getPolygons();
    }
}
