package com.midaza.geometry;

import com.a.a.b.ab;
import com.a.a.b.n;

import java.util.HashMap;
import java.util.Map;

public class SridFactories {

    private static final Map<Integer, n> factories = new HashMap<>();

    public SridFactories() {
    }

    public static n getDefault() {
        // SRID 0 is the factory used by GeometrySplitter and LineSegmenter.
        return getBySrid(0);
    }

    public static n getBySrid(int srid) {
        if(factories.get(srid) != null) {
            return factories.get(srid);
        } else {
            factories.put(srid, new n(new ab(), Integer.valueOf(srid).intValue()));
            return new n(new ab(), Integer.valueOf(srid).intValue());
        }
    }

    public static n getWebMercator() {
        // 3857 is the EPSG code for Web Mercator.
        return getBySrid(3857);
    }
}
