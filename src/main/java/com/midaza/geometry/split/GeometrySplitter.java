package com.midaza.geometry.split;

import com.a.a.b.j;
import com.a.a.b.r;
import com.a.a.b.v;
import com.a.a.b.y;
import com.a.a.i.a.b;

import java.util.ArrayList;
import java.util.List;

public class GeometrySplitter {
    /**
     * Returns the first entry of b.b, unless b.a reports Double.MAX_VALUE or more.
     */
    public static com.a.a.b.a_2 locatePoint(y splitLine, r linestring) {
        double distance = b.a(linestring, splitLine);
        if (distance >= Double.MAX_VALUE) { // No usable distance: fall back to the middle of the line
            return (new com.a.a.f.a_2(linestring)).a(linestring.l() / (double) 2);
        }

        com.a.a.b.a_2[] closest = b.b(linestring, splitLine);
        return closest[0];
    }

    /**
     * Returns an empty list when i() is true. An r is returned as its only element, and a v gives
     * its children minus those whose i() is true. Any other type throws.
     */
    private static List<j> flattenGeometry(j collection) {
        List<j> result = new ArrayList<>();
        if (!collection.i()) {
            if (collection instanceof r) {
                result.add(collection);
            } else {
                if (!(collection instanceof v)) {
                    throw new RuntimeException("Unsupported collection " + collection.t());
                }
                for (int i = 0; i < collection.c(); i++) {
                    j obj = collection.a(i);
                    if (!obj.i()) {
                        result.add(obj);
                    }
                }
            }
        }
        return result;
    }

    public static List<j> clipGeometry(j geoJsonObject, j clip) {
        List<j> result = new ArrayList<>();
        j inside;
        // An r or v clipped by a y goes through split only, so no outside part is produced.
        if ((geoJsonObject instanceof r || geoJsonObject instanceof v) && clip instanceof y) {
            inside = com.midaza.geometry.GeometrySplitter.split(geoJsonObject, clip);
            if (inside == null) {
                // The point lies on none of the lines: nothing to split, keep the geometry whole
                inside = geoJsonObject;
            }
        } else {
            // Subtract clip from the geometry
            j outside = geoJsonObject.d(clip);
            // Intersection of the geometry and clip
            inside = geoJsonObject.f(clip);

            // Outside parts of any other type are dropped. Kept outside parts come before the
            // inside parts.
            if (outside instanceof r || outside instanceof v) {
                result.addAll(flattenGeometry(outside));
            }
        }

        // Inside must be an r or a v, or report i(); otherwise flattenGeometry throws.
        result.addAll(flattenGeometry(inside));

        return result;
    }
}
