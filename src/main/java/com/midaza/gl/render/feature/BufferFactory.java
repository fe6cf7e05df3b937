/*
 * Builds polygon feature buffers. A list of features goes into one PolygonBuffer and a single
 * feature into an AreaFill; both are returned as FeatureBuffer, with the layer and polygon style
 * passed through.
 */
package com.midaza.gl.render.feature;

import com.midaza.gl.model.Feature;
import com.midaza.gl.layer2.FeatureLayer;
import com.midaza.gl.style.StyleData;

import java.util.List;

public final class BufferFactory {
    public static FeatureBuffer createFromFeatures(
            FeatureLayer layer,
            StyleData.PolygonStyleData style,
            List<Feature> features
    ) {
        return new PolygonBuffer(layer, style, features);
    }

    public static FeatureBuffer createFromFeature(
            FeatureLayer layer,
            StyleData.PolygonStyleData style,
            Feature feature
    ) {
        return new AreaFill(layer, style, feature);
    }
}
