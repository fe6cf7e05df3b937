package com.a.a.b;

import org.locationtech.jts.geom.LineString;

/** Stand-in for the obfuscated JTS LineString (org.locationtech.jts.geom.LineString; LinearRing too). */
public class r extends j {

    r(LineString lineString) {
        super(lineString);
    }

    private LineString line() {
        return (LineString) geometry;
    }

    /** getStartPoint */
    public y y() {
        return new y(line().getStartPoint());
    }

    /** getEndPoint */
    public y z() {
        return new y(line().getEndPoint());
    }

    /** getPointN */
    public y c(int n) {
        return new y(line().getPointN(n));
    }

    /** getCoordinateN */
    public a_2 b(int n) {
        return a_2.wrap(line().getCoordinateN(n));
    }

    /** getNumPoints */
    public int g() {
        return line().getNumPoints();
    }

    /** getCoordinateSequence */
    public com.a.a.b.a.a_2 x() {
        return new com.a.a.b.a.a_2(line().getCoordinateSequence());
    }

    /** reverse */
    @Override
    public r u() {
        return new r(line().reverse());
    }
}
