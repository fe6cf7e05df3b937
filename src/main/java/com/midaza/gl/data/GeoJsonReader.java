/*
 * Wraps one JTS GeoJSON reader that is created once and reused for every call.
 */
package com.midaza.gl.data;

import org.locationtech.jts.geom.Geometry;

import org.locationtech.jts.io.ParseException;

/**
 * Reads one GeoJSON geometry into the engine's geometry type, through JTS's GeoJSON reader.
 */
public class GeoJsonReader {

    private final org.locationtech.jts.io.geojson.GeoJsonReader reader =
            new org.locationtech.jts.io.geojson.GeoJsonReader();

    /**
     * Any exception the JTS reader throws, checked or runtime, leaves as a ParseException with the
     * original as its cause, so callers catch one type.
     */
    public Geometry read(String json) throws ParseException {
        try {
            return reader.read(json);
        } catch (ParseException | RuntimeException e) {
            throw new ParseException(e);
        }
    }
}
