package com.midaza.route.parser;

import com.a.a.b.j;

/**
 * Reads one GeoJSON geometry object.
 */
public interface GeoJsonParser {
    j parse(String geometryJson);
}
