/*
 * Base for renderers of one area key in an area layer that load on first draw. The first draw
 * moves loadState from -1 to 0 and calls onInit; later draws are skipped until a subclass moves it
 * past 0, and after that they go to onDraw.
 */
package com.midaza.gl.render.feature;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.scene.GlBuffer;
import com.midaza.gl.layer2.AreaLayer;
import com.midaza.gl.shader.LightingProgram;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractFeatureRenderer extends GlBuffer {
    protected AtomicInteger loadState = new AtomicInteger(-1);
    protected LightingProgram shader;
    protected AreaLayer.AreaKey areaKey;
    protected AreaLayer areaLayer;
    protected final float scale;

    public AbstractFeatureRenderer(AreaLayer areaLayer, AreaLayer.AreaKey areaKey) {
        this.areaKey = areaKey;
        this.areaLayer = areaLayer;
        // Example: height 30 at map scale 100 gives 0.3 + 0.0003 = 0.3003.
        scale = areaKey.height / areaLayer.getMap().getMapScale() + 0.0003f;
    }

    protected abstract void onInit();

    @Override
    public final void draw(AbstractMapView mapView) {
        if (loadState.compareAndSet(-1, 0)) {
            onInit();
            return;
        }
        if (loadState.get() == 0) return;
        onDraw(mapView);
    }

    protected abstract void onDraw(AbstractMapView mapView);

    public void setShader(LightingProgram shader) {
        this.shader = shader;
    }
}
