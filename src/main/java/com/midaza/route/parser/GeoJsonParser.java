/*
 * Declares one call that turns a GeoJSON geometry string into a JTS Geometry.
 */
package com.midaza.route.parser;

import org.locationtech.jts.geom.Geometry;

/**
 * Reads one GeoJSON geometry object.
 */
public interface GeoJsonParser {
    Geometry parse(String geometryJson);
}
