package com.a.a.b;

import org.locationtech.jts.geom.Envelope;

/** Stand-in for the obfuscated JTS Envelope (org.locationtech.jts.geom.Envelope). */
public class i {

    private final Envelope envelope;

    public i(Envelope envelope) {
        this.envelope = envelope;
    }

    /** maxExtent */
    public double j() {
        return envelope.maxExtent();
    }

    /** Hand-over to JTS. */
    public Envelope unwrap() {
        return envelope;
    }
}
