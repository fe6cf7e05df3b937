/*
 * Holds the map's drawable layers in one list and drives them as a group. Layers stay in the order
 * they were added until sortLayers reorders them by ascending getOrder. drawLayers draws them in
 * list order, so a layer later in the list is drawn after earlier ones. Name lookups stop at the
 * first match. clearLayers frees every layer and then empties the list.
 */
package com.midaza.gl.view;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.render.Layer;
import com.midaza.gl.layer2.NavigationLineRenderer;
import com.midaza.gl.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

class LayerList {

    /**
     * Sorts by ascending getOrder through the difference of the two orders. For example, orders 3
     * and 7 give -4, so the layer with order 3 comes first. Collections.sort is stable, so layers
     * with equal order keep the order they were added in.
     */
    private static final Comparator<Layer> layerOrder = new Comparator() {
        public int compareLayers(Layer layer, Layer layer2) {
            return layer.getOrder() - layer2.getOrder();
        }

        @Override
        public int compare(Object lay1, Object lay2) {
            return compareLayers((Layer) lay1, (Layer) lay2);
        }
    };
    private ArrayList<Layer> layers = null;

    public LayerList() {
        this.layers = new ArrayList();
    }

    /**
     * 根据图层ID查询图层
     */
    public Layer findLayer(String id) {
        // Returns the first layer whose name matches id, or null when none matches.
        Layer n = null;
        Iterator it = this.layers.iterator();

        while(it.hasNext()) {
            Layer layer = (Layer)it.next();
            if (StringUtils.equal(id, layer.getName())) {
                n = layer;
                break;
            }
        }
        return n;
    }

    /**
     * 图层排序
     */
    public void sortLayers() {
        Collections.sort(this.layers, layerOrder);
    }

    public void drawLayers(AbstractMapView map) {
        // Draws in current list order, so sortLayers must run after adds for draw order to follow
        // getOrder.
        Iterator it = this.layers.iterator();
        while(it.hasNext()) {
            Layer layer = (Layer)it.next();
            layer.draw(map);
        }
    }

    /**
     * 添加图层
     */
    public void addLayer(Layer layer) {
        // Appends without sorting or checking for duplicates, so two layers may share a name.
        layers.add(layer);
    }

    /**
     * 设置图层可见性
     */
    public boolean setLayerVisible(String id, boolean b) {
        // Changes only the first layer with this name and returns false when no name matches.
        Iterator it = this.layers.iterator();
        while(it.hasNext()) {
            Layer layer = (Layer)it.next();
            if (layer.getName().equals(id)) {
                layer.setVisible(b);
                return true;
            }
        }
        return false;
    }

    public void clearLayers() {
        Iterator it = this.layers.iterator();
        while(it.hasNext()) {
            Layer layer = (Layer)it.next();
            // The navigation renderer only has its content cleared and is not released, so
            // MapRenderer can put the same instance back after clearing.
            if(layer instanceof NavigationLineRenderer){
                ((NavigationLineRenderer)layer).clearAll();
            }else{
                layer.release();
            }

        }
        // Empties the list after the loop has handled every layer.
        this.layers.clear();
    }

}
