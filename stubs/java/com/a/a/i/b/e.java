package com.a.a.i.b;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.linemerge.LineMerger;

import java.util.Collection;

/** Stand-in for the obfuscated JTS LineMerger (org.locationtech.jts.operation.linemerge.LineMerger). */
public class e {

    private final LineMerger merger = new LineMerger();

    public e() {
    }

    /** add */
    public void a(Geometry geometry) {
        merger.add(geometry);
    }

    /** getMergedLineStrings (an ArrayList, as in JTS) */
    public Collection a() {
        return merger.getMergedLineStrings();
    }
}
