/*
 * A node of the A* search that wraps an Endpoint and holds the g cost, h cost and parent that the
 * search writes into it. Equality and hash use only the vertex, so separately created nodes for
 * one vertex match in the open and closed sets while keeping their own costs and parents. Outgoing
 * edges are fetched from the LinkManager the first time getEdges is called.
 */
package com.midaza.route.cost;

import com.midaza.route.model.graph.Endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchNode implements Comparable {

    private LinkManager graph;
    /**
     * Never changed in this class; passed to getTransitions when the edges load.
     */
    private boolean valid = true;
    private SearchNode parent;
    /**
     * Keyed by each edge's target node, so when two edges lead to the same vertex only the last
     * one is kept.
     */
    private HashMap<SearchNode, RouteItem> edges;
    private Endpoint vertex;
    private double gCost;
    private double hCost;

    public SearchNode(Endpoint vertex, LinkManager graph) {
        this.vertex = vertex;
        this.graph = graph;
    }

    // edges are loaded lazily on first access
    private void loadEdges() {
        if (this.edges == null) {
            this.edges = new HashMap<>();

            for (RouteItem e : this.graph.getTransitions(this.vertex, this.valid)) {
                this.edges.put(e.getTo(), e);
            }
        }

    }

    public SearchNode getParent() {
        return this.parent;
    }

    public void setGCost(double cost) {
        this.gCost = cost;
    }

    public void setParent(SearchNode parent) {
        this.parent = parent;
    }

    /**
     * Reads the map without loading it, so getEdges must already have run on this node.
     */
    public RouteItem getEdge(SearchNode key) {
        return this.edges.get(key);
    }

    public List<RouteItem> getEdges() {
        this.loadEdges();
        return new ArrayList<>(this.edges.values());
    }

    public void setHCost(double cost) {
        this.hCost = cost;
    }

    public double getGCost() {
        return this.gCost;
    }

    /**
     * Never returns 0: equal g+h totals give -1 from both sides, so the order of tied nodes in the
     * queue is not fixed.
     */
    public int compareCost(SearchNode o2) {
        return this.getGCost() + this.getHCost() - o2.getGCost() - o2.getHCost() > 0.0D ? 1 : -1;
    }

    @Override
    public int compareTo(Object o2) {
        return this.compareCost((SearchNode) o2);
    }

    public double getHCost() {
        return this.hCost;
    }

    public Endpoint getVertex() {
        return this.vertex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            SearchNode vertex1 = (SearchNode) o;
            return this.vertex.equals(vertex1.vertex);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.vertex.hashCode();
    }

    @Override
    public String toString() {
        return "AStarVertex{vertex=" + this.vertex + ", g=" + this.gCost + ", h=" + this.hCost + '}';
    }
}
