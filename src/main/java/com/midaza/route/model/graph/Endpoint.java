package com.midaza.route.model.graph;

import com.a.a.b.j;
import com.a.a.b.y;

/**
 * A node of the road net: a point on one level. Equality is identity, so the search meets the
 * same object through the node list and through the links' start and end.
 */
public class Endpoint {

    private String id;
    private String name;
    private String level;
    private String tag;
    private Number levelIndex;
    private y point;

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

    public y getPoint() {
        return point;
    }

    public void setPoint(y point) {
        this.point = point;
    }

    /**
     * The node's point, the same object getPoint returns.
     */
    public j getGeometry() {
        return point;
    }

    @Override
    public String toString() {
        return "Endpoint{id=" + id + ", level=" + level + ", point=" + point + '}';
    }
}
