package com.midaza.route.model;

import com.a.a.b.j;

import java.util.List;

/**
 * Ties a route end to named nodes of the road net on one level, with the area that counts as
 * already being on the net.
 */
public class PointBinding {

    private final List<String> nodeNames;
    private final String level;
    private final j geometry;

    public PointBinding(List<String> nodeNames, String level, j geometry) {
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

    public j getGeometry() {
        return geometry;
    }
}
