/*
 * Base type for one route step: a from node, a to node and a cost.
 */
package com.midaza.route.cost;

/**
 * 路线节点抽象类
 */
public abstract class RouteItem {

    protected SearchNode from;
    protected SearchNode to;

    public abstract double getCost();

    public SearchNode getTo() {
        return this.to;
    }
}
