package com.a.a.b;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * Stand-in for the obfuscated JTS Geometry (org.locationtech.jts.geom.Geometry): wraps a JTS
 * geometry; {@link #wrap} picks the subclass (r, y, z, k, v, x) from the JTS runtime type.
 */
public abstract class j implements Cloneable {

    final Geometry geometry;
    private a_2[] coordinates;

    j(Geometry geometry) {
        this.geometry = geometry;
    }

    /** Hand-over from JTS, keeping the subclass. */
    public static j wrap(Geometry geometry) {
        if (geometry == null) return null;
        if (geometry instanceof Point) return new y((Point) geometry);
        if (geometry instanceof LineString) return new r((LineString) geometry);
        if (geometry instanceof Polygon) return new z((Polygon) geometry);
        if (geometry instanceof MultiLineString) return new v((MultiLineString) geometry);
        if (geometry instanceof MultiPolygon) return new x((MultiPolygon) geometry);
        return new k((GeometryCollection) geometry);
    }

    /** Hand-over to JTS. */
    public Geometry unwrap() {
        return geometry;
    }

    /** getGeometryType */
    public String a() {
        return geometry.getGeometryType();
    }

    /** getGeometryN */
    public j a(int n) {
        return wrap(geometry.getGeometryN(n));
    }

    /** getNumGeometries */
    public int c() {
        return geometry.getNumGeometries();
    }

    /** distance */
    public double a(j other) {
        return geometry.distance(other.geometry);
    }

    /** getFactory */
    public n b() {
        return new n(geometry.getFactory());
    }

    /** contains */
    public boolean b(j other) {
        return geometry.contains(other.geometry);
    }

    /** intersection */
    public j d(j other) {
        return wrap(geometry.intersection(other.geometry));
    }

    /** difference */
    public j f(j other) {
        return wrap(geometry.difference(other.geometry));
    }

    /** getCoordinates; like JTS, the same array comes back on each call. */
    public a_2[] f() {
        if (coordinates == null) {
            coordinates = a_2.wrap(geometry.getCoordinates());
        }
        return coordinates;
    }

    /** isEmpty */
    public boolean i() {
        return geometry.isEmpty();
    }

    /** getArea */
    public double k() {
        return geometry.getArea();
    }

    /** getLength */
    public double l() {
        return geometry.getLength();
    }

    /** getCentroid */
    public y m() {
        return new y(geometry.getCentroid());
    }

    /** getInteriorPoint */
    public y n() {
        return new y(geometry.getInteriorPoint());
    }

    /** getEnvelopeInternal */
    public i q() {
        return new i(geometry.getEnvelopeInternal());
    }

    /** toText */
    public String t() {
        return geometry.toText();
    }

    /** reverse */
    public j u() {
        return wrap(geometry.reverse());
    }

    @Override
    public Object clone() {
        return wrap(geometry.copy());
    }

    @Override
    public String toString() {
        return geometry.toString();
    }
}
