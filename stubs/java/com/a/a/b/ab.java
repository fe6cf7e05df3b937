package com.a.a.b;

import org.locationtech.jts.geom.PrecisionModel;

/** Stand-in for the obfuscated JTS PrecisionModel (org.locationtech.jts.geom.PrecisionModel), floating precision. */
public class ab {

    private final PrecisionModel model = new PrecisionModel();

    public ab() {
    }

    /** Hand-over to JTS. */
    public PrecisionModel unwrap() {
        return model;
    }
}
