/*
 * Keeps one JTS GeometryFactory per SRID in a static map, each with a default PrecisionModel and
 * created on first request. SRID 0 is the default used across the geometry code, and 3857 serves
 * Web Mercator.
 */
package com.midaza.geometry;

import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.PrecisionModel;

import java.util.HashMap;
import java.util.Map;

public class SridFactories {

    private static final Map<Integer, GeometryFactory> factories = new HashMap<>();

    public SridFactories() {
    }

    public static GeometryFactory getDefault() {
        return getBySrid(0);
    }

    public static GeometryFactory getBySrid(int srid) {
        if(factories.get(srid) != null) {
            return factories.get(srid);
        } else {
            factories.put(srid, new GeometryFactory(new PrecisionModel(), srid));
            return new GeometryFactory(new PrecisionModel(), srid);
        }
    }

    public static GeometryFactory getWebMercator() {
        // 3857 is the EPSG code for Web Mercator.
        return getBySrid(3857);
    }
}
