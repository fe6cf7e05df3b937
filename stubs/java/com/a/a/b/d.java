package com.a.a.b;

import java.util.ArrayList;

/** Stand-in for the obfuscated JTS CoordinateList (org.locationtech.jts.geom.CoordinateList): a list of coordinates. */
public class d extends ArrayList<a_2> {

    public d() {
    }
}
