/*
 * Immutable link between a route end and named road-net nodes on one level, plus the geometry that
 * counts as already on the net; the list and the geometry are stored as given.
 */
package com.midaza.route.model;

import org.locationtech.jts.geom.Geometry;

import java.util.List;

/**
 * Ties a route end to named nodes of the road net on one level, with the area that counts as
 * already being on the net.
 */
public class PointBinding {

    private final List<String> nodeNames;
    private final String level;
    private final Geometry geometry;

    public PointBinding(List<String> nodeNames, String level, Geometry geometry) {
        this.nodeNames = nodeNames;
        this.level = level;
        this.geometry = geometry;
    }

    public List<String> getNodeNames() {
        return nodeNames;
    }

    public String getLevel() {
        return level;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
