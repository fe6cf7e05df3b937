/*
 * Mutable road-net node holding an id, an optional name and tag, a level name with its numeric
 * index, and a JTS point; getGeometry exposes that point as a plain Geometry.
 */
package com.midaza.route.model.graph;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Point;

/**
 * A node of the road net: a point on one level. Equality is identity, so the search meets the
 * same object through the node list and through the links' start and end.
 */
public class Endpoint {

    /**
     * GeoJsonSource resolves links and transfers to nodes by this value.
     */
    private String id;
    private String name;
    private String level;
    private String tag;
    /**
     * Declared as a Number so any numeric type fits; GeoJsonSource stores a Double read with
     * getDouble.
     */
    private Number levelIndex;
    private Point point;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Number getLevelIndex() {
        return levelIndex;
    }

    public void setLevelIndex(Number levelIndex) {
        this.levelIndex = levelIndex;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    /**
     * The node's point, the same object getPoint returns.
     */
    public Geometry getGeometry() {
        return point;
    }

    @Override
    public String toString() {
        // Prints only the id, level and point; the name, tag and level index are left out.
        return "Endpoint{id=" + id + ", level=" + level + ", point=" + point + '}';
    }
}
