/*
 * A route step backed by one RouteData link; its cost is the length of that link's geometry. The
 * reversed flag decides whether the link's getStart() or getEnd() endpoint is the from node.
 * RoutePlanner sets the order and role fields on the curve pieces it creates.
 */
package com.midaza.route.cost;

import com.midaza.route.model.graph.RouteData;

/**
 * 路线段
 */
public class RouteSegment extends RouteItem {

    private RouteData path;
    /**
     * True when travel runs from the link's getEnd() to its getStart(); the geometry itself is not
     * flipped here.
     */
    private boolean reversed;
    private Integer startOrder;
    private Integer endOrder;
    private String role;

    public RouteSegment(RouteData path, LinkManager network, boolean reversed) {
        this.path = path;
        if (!reversed) {
            this.from = new SearchNode(path.getStart(), network);
            this.to = new SearchNode(path.getEnd(), network);
        } else {
            this.from = new SearchNode(path.getEnd(), network);
            this.to = new SearchNode(path.getStart(), network);
        }
        this.reversed = reversed;

    }

    /**
     * Measured along the whole line with inner vertices included, in geometry units.
     */
    @Override
    public double getCost() {
        return this.path.getGeometry().getLength();
    }

    public void setStartOrder(Integer startOrder) {
        this.startOrder = startOrder;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setEndOrder(Integer endOrder) {
        this.endOrder = endOrder;
    }

    public boolean getReversed() {
        return this.reversed;
    }

    public RouteData getPath() {
        return this.path;
    }
}
