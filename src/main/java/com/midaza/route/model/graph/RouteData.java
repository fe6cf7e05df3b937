/*
 * Holds one road link as plain mutable state: its id, JTS geometry, endpoints, level and labels.
 * Three read-only aliases return existing fields for callers that ask for them by another name.
 */
package com.midaza.route.model.graph;

import org.locationtech.jts.geom.Geometry;

/**
 * A link of the road net on one level, from start to end. Type 10 marks a link made to connect a
 * bound point; the category read at the route's ends is that type.
 */
public class RouteData {

    private String id;
    private Geometry geometry;
    private Endpoint start;
    private Endpoint end;
    private String level;
    private String tag;
    /**
     * The level index is a Number kept next to the level string, and nothing here keeps the two
     * consistent.
     */
    private Number levelIndex;
    /**
     * The int type is the only source of getCategory, so changing it changes the category too.
     */
    private int type;
    private LinkType direction;
    private String routeType;
    private String routeName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public Endpoint getStart() {
        return start;
    }

    public void setStart(Endpoint start) {
        this.start = start;
    }

    public Endpoint getEnd() {
        return end;
    }

    public void setEnd(Endpoint end) {
        this.end = end;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public LinkType getDirection() {
        return direction;
    }

    public void setDirection(LinkType direction) {
        this.direction = direction;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Returns the int type autoboxed to an Integer, so a link of type 10 has a category of 10.
     */
    public Number getCategory() {
        return type;
    }

    /**
     * The level the link lies on.
     */
    public String getFloor() {
        // Returns the same field as getLevel.
        return level;
    }

    /**
     * Gives the same value as getId, because the link id has no field of its own.
     */
    public String getLinkId() {
        return id;
    }
}
