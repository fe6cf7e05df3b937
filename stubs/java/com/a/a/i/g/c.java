package com.a.a.i.g;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.union.UnaryUnionOp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the obfuscated JTS UnaryUnionOp (org.locationtech.jts.operation.union.UnaryUnionOp). */
public class c {

    private final UnaryUnionOp op;

    public c(Collection geometries) {
        List<Geometry> parts = new ArrayList<>();
        for (Object geometry : geometries) {
            parts.add((Geometry) geometry);
        }
        op = new UnaryUnionOp(parts);
    }

    /** union */
    public Geometry a() {
        return op.union();
    }
}
