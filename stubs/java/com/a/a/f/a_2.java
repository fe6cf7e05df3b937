package com.a.a.f;

import com.a.a.b.j;

import org.locationtech.jts.linearref.LengthIndexedLine;

/** Stand-in for the obfuscated JTS LengthIndexedLine (org.locationtech.jts.linearref.LengthIndexedLine). */
public class a_2 {

    private final LengthIndexedLine line;

    public a_2(j geometry) {
        line = new LengthIndexedLine(geometry.unwrap());
    }

    /** extractPoint */
    public com.a.a.b.a_2 a(double index) {
        return com.a.a.b.a_2.wrap(line.extractPoint(index));
    }
}
