/*
 * Static helper that looks up a named feature collection in a planar graph, so callers can pass an
 * absent graph without a null check.
 */
package com.midaza.gl.view;

import com.midaza.gl.data.PlanarGraph;
import com.midaza.gl.model.FeatureCollection;

final class PlanarGraphUtils {

    private PlanarGraphUtils() {
    }

    /**
     * The named collection of the graph, or null when there is no graph (an absent overlay graph).
     */
    static FeatureCollection getFeatureCollection(PlanarGraph graph, String name) {
        return graph == null ? null : graph.getFeatureCollectionByName(name);
    }
}
