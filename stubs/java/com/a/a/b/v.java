package com.a.a.b;

import org.locationtech.jts.geom.MultiLineString;

/** Stand-in for the obfuscated JTS MultiLineString (org.locationtech.jts.geom.MultiLineString). */
public class v extends k {

    v(MultiLineString lines) {
        super(lines);
    }
}
