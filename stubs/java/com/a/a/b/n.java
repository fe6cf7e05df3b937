package com.a.a.b;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Stand-in for the obfuscated JTS GeometryFactory (org.locationtech.jts.geom.GeometryFactory). */
public class n {

    private final GeometryFactory factory;

    public n() {
        this(new GeometryFactory());
    }

    public n(ab precisionModel, int srid) {
        this(new GeometryFactory(precisionModel.unwrap(), srid));
    }

    n(GeometryFactory factory) {
        this.factory = factory;
    }

    /** createGeometry (a copy made by this factory) */
    public j a(j geometry) {
        return j.wrap(factory.createGeometry(geometry.geometry));
    }

    /** createGeometryCollection */
    public k a(j[] geometries) {
        Geometry[] parts = new Geometry[geometries.length];
        for (int i = 0; i < geometries.length; i++) {
            parts[i] = geometries[i].geometry;
        }
        return new k(factory.createGeometryCollection(parts));
    }

    /** createPoint */
    public y a(a_2 coordinate) {
        return new y(factory.createPoint(coordinate.unwrap()));
    }

    /** createMultiLineString (null gives an empty one, as JTS does) */
    public v a(r[] lines) {
        if (lines == null) return new v(factory.createMultiLineString(null));
        LineString[] parts = new LineString[lines.length];
        for (int i = 0; i < lines.length; i++) {
            parts[i] = (LineString) lines[i].geometry;
        }
        return new v(factory.createMultiLineString(parts));
    }

    /** createPolygon */
    public z c(a_2[] shell) {
        return new z(factory.createPolygon(a_2.unwrap(shell)));
    }

    /** createLineString */
    public r d(a_2[] coordinates) {
        return new r(factory.createLineString(a_2.unwrap(coordinates)));
    }

    /** buildGeometry */
    public j e(Collection<?> geometries) {
        List<Geometry> parts = new ArrayList<>();
        for (Object geometry : geometries) {
            parts.add(((j) geometry).geometry);
        }
        return j.wrap(factory.buildGeometry(parts));
    }

    /** createLineString from a coordinate sequence */
    public r e(com.a.a.b.a.a_2 sequence) {
        return new r(factory.createLineString(sequence.unwrap()));
    }
}
