/*
 * A route step for a connection between two nodes, described by a LinkInfo. Its cost is the link
 * weight converted with intValue(), and the reverse flag swaps the from and to nodes.
 */
package com.midaza.route.cost;

import com.midaza.route.model.graph.LinkInfo;

/**
 * 互相链接的路线节点
 */
public class TransferNode extends RouteItem {

    private LinkInfo link;

    public TransferNode(LinkInfo link, LinkManager graph, boolean reverse) {
        this.link = link;
        if (!reverse) {
            this.from = new SearchNode(link.getStart(), graph);
            this.to = new SearchNode(link.getEnd(), graph);
        } else {
            // swap the two ids so they match the reversed direction
            String tmp = link.getStartId();
            // The swap rewrites the ids on the LinkInfo object itself, so a second reversed
            // construction on the same link flips them back.
            link.setStartId(link.getEndId());
            link.setEndId(tmp);
            this.from = new SearchNode(link.getEnd(), graph);
            this.to = new SearchNode(link.getStart(), graph);
        }

    }

    @Override
    public double getCost() {
        return this.link.getWeight().intValue();
    }

    public LinkInfo getLink() {
        return this.link;
    }
}
