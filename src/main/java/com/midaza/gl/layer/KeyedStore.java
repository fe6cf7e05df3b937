/*
 * Collects nodes into lists keyed by each node's id, so nodes that share an id end up together in
 * the order they were added.
 */
package com.midaza.gl.layer;

import java.util.ArrayList;
import java.util.HashMap;

public class KeyedStore extends Layer {

    private HashMap<String, ArrayList<Node>> groups = new HashMap<String, ArrayList<Node>>();

    public KeyedStore() {
    }

    @Override
    public void add(Node node) {
        // A null id is a valid HashMap key, so nodes without an id share one group.
        ArrayList<Node> group = groups.get(node.getId());
        if (group == null) {
            group = new ArrayList<Node>();
            groups.put(node.getId(), group);
        }

        group.add(node);
    }

}
