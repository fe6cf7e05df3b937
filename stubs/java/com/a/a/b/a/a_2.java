package com.a.a.b.a;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

/** Stand-in for the obfuscated JTS CoordinateArraySequence (org.locationtech.jts.geom.impl.CoordinateArraySequence). */
public class a_2 {

    private final CoordinateArraySequence sequence;

    public a_2(com.a.a.b.a_2[] coordinates) {
        sequence = new CoordinateArraySequence(com.a.a.b.a_2.unwrap(coordinates));
    }

    public a_2(a_2 other) {
        sequence = new CoordinateArraySequence(other.sequence);
    }

    public a_2(CoordinateSequence sequence) {
        this.sequence = new CoordinateArraySequence(sequence);
    }

    /** Hand-over to JTS. */
    public CoordinateSequence unwrap() {
        return sequence;
    }
}
