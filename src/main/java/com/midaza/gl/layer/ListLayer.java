/*
 * Keeps added nodes in a plain list in the order add receives them, duplicates included.
 */
package com.midaza.gl.layer;

import java.util.ArrayList;

public class ListLayer extends Layer {

    private ArrayList<Node> nodes = new ArrayList<Node>();

    public ListLayer() {
    }

    @Override
    public void add(Node node) {
        nodes.add(node);
    }
}
