package com.a.a.d.c;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.index.quadtree.Quadtree;

import java.util.List;

/** Stand-in for the obfuscated JTS Quadtree (org.locationtech.jts.index.quadtree.Quadtree). */
public class f {

    private final Quadtree tree = new Quadtree();

    public f() {
    }

    /** insert */
    public void a(Envelope envelope, Object item) {
        tree.insert(envelope, item);
    }

    /** queryAll */
    public List a() {
        return tree.queryAll();
    }

    /** query: the items whose envelopes may meet the given one */
    public List a(Envelope envelope) {
        return tree.query(envelope);
    }
}
