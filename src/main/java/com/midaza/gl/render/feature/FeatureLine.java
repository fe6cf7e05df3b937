/*
 * Draws a feature's outline as a GL line loop, using the area key's line colour and line width.
 * The constructor caches that colour as RGBA fractions. onInit posts a LineBuildTask that holds
 * the line only weakly. The task projects every coordinate except the last into interleaved
 * 8-float vertices and queues an upload into a new GL buffer on the render thread. onDraw binds
 * that buffer and draws vertexCount vertices, and release sets released so that a still-queued
 * upload is skipped.
 */
package com.midaza.gl.render.feature;

import android.opengl.GLES20;

import org.locationtech.jts.geom.Coordinate;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.model.Feature;
import com.midaza.gl.scene.GlBuffer;
import com.midaza.gl.layer2.AreaLayer;
import com.midaza.gl.utils.ColorUtils;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;

/**
 * 绘制边框线
 */
public class FeatureLine extends AbstractFeatureRenderer {

    private Feature feature;
    /**
     * GL buffer name; it stays 0 until uploadVertices runs.
     */
    private int vertexBuffer;
    /**
     * Coordinate count minus one, set by the build task.
     */
    private int vertexCount = 0;
    /**
     * Volatile because release writes it while the queued render-thread runnable reads it.
     */
    private volatile boolean released;

    private float red;
    private float green;
    private float blue;
    private float alpha;

    public FeatureLine(AreaLayer areaLayer, AreaLayer.AreaKey areaKey, Feature feature) {
        super(areaLayer, areaKey);
        this.feature = feature;
        red = ColorUtils.getRedFraction(areaKey.lineColor);
        green = ColorUtils.getGreenFraction(areaKey.lineColor);
        blue = ColorUtils.getBlueFraction(areaKey.lineColor);
        alpha = ColorUtils.getAlphaFraction(areaKey.lineColor);
    }

    /**
     * Creates a fresh GL buffer on every call and uploads mesh.length * 4 bytes; it must run on
     * the GL thread.
     */
    private void uploadVertices(float[] mesh) {
        FloatBuffer vb = toFloatBuffer(mesh);
        vertexBuffer = genBuffer();
        bindArrayBuffer(vertexBuffer);
        uploadBuffer(mesh.length * 4, vb);
        bindArrayBuffer(0);
        vb.clear();
    }

    @Override
    protected void onDraw(AbstractMapView mapView) {
        mapView.setLineWidth(areaKey.lineWidth);
        bindArrayBuffer(vertexBuffer);
        GLES20.glEnableVertexAttribArray(shader.positionLocation);
        // The stride is 32 bytes (8 floats). Position is x, y, z, w at offset 0, and colour RGBA
        // starts at byte 16.
        GLES20.glVertexAttribPointer(shader.positionLocation, 4, GLES20.GL_FLOAT, false, 8 * 4, 0);
        GLES20.glEnableVertexAttribArray(shader.colorLocation);
        GLES20.glVertexAttribPointer(shader.colorLocation, 4, GLES20.GL_FLOAT, false, 8 * 4, 4 * 4);
        bindArrayBuffer(0);
        // LINE_LOOP joins the last vertex back to the first, so a closed ring's repeated final
        // coordinate is not needed.
        GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
    }

    @Override
    public void release() {
        // The flag is set before the buffer is deleted, so an upload that runs afterwards sees it
        // and returns.
        released = true;
        super.release();
        deleteBuffer(vertexBuffer);
    }

    @Override
    protected void onInit() {
        areaLayer.getMap().getResourceManager().post(new LineBuildTask(), new WeakReference<>(this));
    }

    private static class LineBuildTask extends GlBuffer.WeakHolder<FeatureLine> {

        @Override
        public void run(WeakReference<FeatureLine> layerRef) {
            final FeatureLine line = layerRef == null ? null : layerRef.get();
            if (line == null) {
                return;
            }

            Coordinate[] coordinates = line.feature.getGeometry().getCoordinates();
            // A closed square with 5 coordinates gives 4 vertices and 32 floats; fewer than 1
            // coordinate would make the array size negative.
            line.vertexCount = coordinates.length - 1;
            final float[] vertices = new float[line.vertexCount * 8];
            AbstractMapView mapView = line.areaLayer.getMap();

            int vc = 0;
            for (int i = 0; i < coordinates.length - 1; i++) {
                Coordinate xy = coordinates[i];
                // World coordinates become render units as (value - offset) / mapScale, the same
                // projection AreaFill uses for its centre.
                vertices[vc++] = (float) (((xy.x - mapView.getOffsetX()) / mapView.getMapScale()));
                vertices[vc++] = (float) (((xy.y - mapView.getOffsetY()) / mapView.getMapScale()));
                // z is the renderer's scale and w is 1.
                vertices[vc++] = line.scale;
                vertices[vc++] = 1.0f;
                vertices[vc++] = line.red;
                vertices[vc++] = line.green;
                vertices[vc++] = line.blue;
                vertices[vc++] = line.alpha;
            }
            mapView.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    // If the line was released while the upload was queued, no buffer is created
                    // and loadState stays 0.
                    if (line.released) return;
                    line.uploadVertices(vertices);
                    line.loadState.compareAndSet(0, 1);
                    line.areaLayer.getMap().requestRender();
                }
            });
        }
    }
}
