package com.a.a.i.b;

import com.a.a.b.j;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.linemerge.LineMerger;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for the obfuscated JTS LineMerger (org.locationtech.jts.operation.linemerge.LineMerger). */
public class e {

    private final LineMerger merger = new LineMerger();

    public e() {
    }

    /** add */
    public void a(j geometry) {
        merger.add(geometry.unwrap());
    }

    /** getMergedLineStrings (an ArrayList, as in JTS) */
    public Collection a() {
        ArrayList<j> result = new ArrayList<>();
        for (Object line : merger.getMergedLineStrings()) {
            result.add(j.wrap((Geometry) line));
        }
        return result;
    }
}
