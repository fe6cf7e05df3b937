package com.a.a.d.c;

import com.a.a.b.i;

import org.locationtech.jts.index.quadtree.Quadtree;

import java.util.List;

/** Stand-in for the obfuscated JTS Quadtree (org.locationtech.jts.index.quadtree.Quadtree). */
public class f {

    private final Quadtree tree = new Quadtree();

    public f() {
    }

    /** insert */
    public void a(i envelope, Object item) {
        tree.insert(envelope.unwrap(), item);
    }

    /** queryAll */
    public List a() {
        return tree.queryAll();
    }

    /** query: the items whose envelopes may meet the given one */
    public List a(i envelope) {
        return tree.query(envelope.unwrap());
    }
}
