/*
 * Base for map overlays. It holds the owning map view, a name, a visibility flag and a depth
 * offset, and draw hands control to the subclass's onDraw only while the overlay is visible.
 */
package com.midaza.gl.layer2;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.render.Layer;

public abstract class AbstractOverlay implements Layer {

    protected final AbstractMapView map;
    protected final String name;
    protected boolean visible = true;
    protected float zIndex = 0.0f;

    public AbstractOverlay(AbstractMapView map, String name) {
        this.map = map;
        this.name = name;
    }

    /**
     * Same as the two-argument constructor, but also sets the z offset; otherwise zIndex stays 0.
     */
    public AbstractOverlay(AbstractMapView map, String name, float z) {
        this.name = name;
        this.map = map;
        this.zIndex = z;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void draw(AbstractMapView map) {
        // A hidden overlay skips drawing but keeps its resources.
        if (!visible) {
            return;
        }

        onDraw(map);
    }

    protected abstract void onDraw(AbstractMapView map);

    @Override
    public void release() {
        // no op
    }

    @Override
    public int getOrder() {
        // Order 5 applies to every subclass that does not override this method.
        return 5;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public AbstractMapView getMap() {
        return map;
    }

}
