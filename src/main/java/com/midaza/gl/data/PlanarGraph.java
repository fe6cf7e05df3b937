/*
 * Holds one floor's named layers and, once built, the combined extent of all their geometry. The
 * constructor computes that extent; getEnvelopeRect and the centre getters read it. The layers map
 * is kept as given, not copied.
 */
package com.midaza.gl.data;

import org.locationtech.jts.geom.Envelope;
import com.midaza.gl.geometry.RectD;
import com.midaza.gl.model.FeatureCollection;

import org.locationtech.jts.geom.Envelope;

import java.util.HashMap;

/**
 * One floor's map: its layers ("frame", "area", "facility", ...) by name, each a FeatureCollection.
 */
public class PlanarGraph {

    private final String floorId;
    private final HashMap<String, FeatureCollection> layers;
    /**
     * A new JTS Envelope is "null" (empty) until something is expanded into it. That is how an
     * empty graph is recognised later.
     */
    private final Envelope envelope = new Envelope();

    public PlanarGraph(String floorId, HashMap<String, FeatureCollection> layers) {
        this.floorId = floorId;
        this.layers = layers;
        // Merges each layer's extent. For example, layers spanning x 0..100 and x 20..150 give
        // 0..150.
        for (FeatureCollection collection : layers.values()) {
            Envelope extent = collection.getEnvelopeInternal();
            // A layer without an extent is skipped.
            if (extent != null) {
                envelope.expandToInclude(extent);
            }
        }
    }

    public String getFloorId() {
        return floorId;
    }

    public FeatureCollection getFeatureCollectionByName(String name) {
        // Gives null for a layer name that is not present.
        return layers.get(name);
    }

    /**
     * The extent of every layer, or null for a graph without geometry.
     */
    public RectD getEnvelopeRect() {
        if (envelope.isNull()) {
            return null;
        }
        // Min y becomes top and max y becomes bottom, as RectD expects.
        return new RectD(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY());
    }

    public double getMapCenterX() {
        // The midpoint of the extent; with x from 0 to 150 the centre is 75. An empty graph gives
        // 0.
        return envelope.isNull() ? 0 : (envelope.getMinX() + envelope.getMaxX()) / 2;
    }

    public double getMapCenterY() {
        return envelope.isNull() ? 0 : (envelope.getMinY() + envelope.getMaxY()) / 2;
    }
}
