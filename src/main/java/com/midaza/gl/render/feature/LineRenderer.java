/*
 * Draws the outlines of a feature list as GL_LINES for one area key. The first draw posts a
 * LineBuildTask, which turns every coordinate run into vertices in the key's line color, builds a
 * line index list and hands both to the render thread. There buildMesh uploads them, loadState
 * moves to 1 and a frame is requested. onDraw then binds the interleaved data for the shader given
 * through setShader.
 */
package com.midaza.gl.render.feature;

import android.opengl.GLES20;

import org.locationtech.jts.geom.Coordinate;
import com.midaza.gl.AbstractMapView;
import com.midaza.gl.model.Feature;
import com.midaza.gl.vertex.Vertex;
import com.midaza.gl.vertex.VertexCollection;
import com.midaza.gl.layer2.AreaLayer;
import com.midaza.gl.utils.ColorUtils;
import com.midaza.gl.utils.GeometryUtils;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

public class LineRenderer extends AbstractFeatureRenderer {
    private List<Feature> features;
    private int vertexBufferId;
    private int indexBufferId;
    private int indexCount;
    private volatile boolean released;

    public LineRenderer(AreaLayer areaLayer, AreaLayer.AreaKey areaKey, List<Feature> features) {
        super(areaLayer, areaKey);
        this.features = features;
    }

    /**
     * Render thread only. Each vertex is 8 floats: a 4-float position, then the RGBA color stored
     * as texture coordinates.
     */
    private void buildMesh(short[] indices, VertexCollection meshData) {
        float[] pointData = meshData.buildPositionTexCoordArray();
        indexCount = indices.length;

        vertexBufferId = genBuffer();
        bindArrayBuffer(vertexBufferId);
        FloatBuffer buffer = toFloatBuffer(pointData);
        uploadBuffer(pointData.length * 4, buffer);
        bindArrayBuffer(0);
        buffer.clear();

        indexBufferId = genBuffer();
        bindArrayBuffer(indexBufferId);
        ShortBuffer indexBuffer = toShortBuffer(indices);
        uploadBuffer(indices.length * 2, indexBuffer);
        bindArrayBuffer(0);
        indexBuffer.clear();
    }

    @Override
    protected void onDraw(AbstractMapView mapView) {
        // Line width comes from the area key's outline width.
        mapView.setLineWidth(areaKey.lineWidth);
        bindArrayBuffer(vertexBufferId);
        GLES20.glEnableVertexAttribArray(shader.positionLocation);
        // Stride of 32 bytes is 8 floats; color starts at byte 16.
        GLES20.glVertexAttribPointer(shader.positionLocation, 4, GLES20.GL_FLOAT, false,
                32, 0);

        GLES20.glEnableVertexAttribArray(shader.colorLocation);
        GLES20.glVertexAttribPointer(shader.colorLocation, 4, GLES20.GL_FLOAT, false,
                32, 16);

        bindArrayBuffer(0);
        bindElementBuffer(indexBufferId);
        GLES20.glDrawElements(GLES20.GL_LINES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        bindElementBuffer(0);
    }

    @Override
    public void release() {
        released = true;
        super.release();
        deleteBuffers(new int[]{vertexBufferId, indexBufferId});
    }

    @Override
    protected void onInit() {
        // Only a weak reference is passed, so a renderer dropped before the task runs can still be
        // collected.
        areaLayer.getMap().getResourceManager().post(
                new LineBuildTask(),
                new WeakReference<LineRenderer>(this)
        );
    }

    private static class LineBuildTask extends WeakHolder<LineRenderer> {
        @Override
        public void run(WeakReference<LineRenderer> weakReference) {
            final LineRenderer renderer = weakReference == null ? null : weakReference.get();
            // If the renderer was already collected, or no reference was given, there is nothing
            // to build.
            if (renderer == null) return;

            float redFraction = ColorUtils.getRedFraction(renderer.areaKey.lineColor);
            float greenFraction = ColorUtils.getGreenFraction(renderer.areaKey.lineColor);
            float blueFraction = ColorUtils.getBlueFraction(renderer.areaKey.lineColor);
            float alphaFraction = ColorUtils.getAlphaFraction(renderer.areaKey.lineColor);

            final VertexCollection mesh = new VertexCollection();
            List<Coordinate[]> pointSets = new ArrayList<Coordinate[]>();

            int vertexCount = 0;
            List<Coordinate[]> removePoints;
            for (Feature feature : renderer.features) {
                removePoints = new ArrayList<Coordinate[]>();
                // Each feature's coordinate runs are gathered into pointSets, and the returned
                // counts size the index array.
                vertexCount += GeometryUtils.collectCoordinates(feature.getGeometry(), removePoints, false);
                pointSets.addAll(removePoints);
            }

            // Each point adds at most two indices, since a run of n points writes 2n - 2.
            final short[] indices = new short[vertexCount * 2];
            int ind = 0;
            AbstractMapView map = renderer.areaLayer.getMap();

            // Example: points a, b, c give indices a, b, b, c, i.e. segments a-b and b-c; the
            // chained assignment fills two consecutive slots with an inner point.
            for (Coordinate[] coordinates : pointSets) {
                for (int i = 0; i < coordinates.length; ++i) {
                    Coordinate coordinate = coordinates[i];
                    // Positions are shifted by the map offset and divided by its scale, with z
                    // from the renderer's scale: x 1500, offset 1000, scale 100 gives 5.0.
                    short index = (short) mesh.getOrAddIndex(
                            new Vertex()
                                    .setTexCoords(redFraction, greenFraction, blueFraction, alphaFraction)
                                    .setPosition((float) (coordinate.x - map.getOffsetX()) / map.getMapScale(),
                                            (float) (coordinate.y - map.getOffsetY()) / map.getMapScale(),
                                            renderer.scale));
                    // inner points are shared by two line segments
                    if (i == 0 || i == coordinates.length - 1)
                        indices[ind++] = index;
                    else
                        indices[ind++] = indices[ind++] = index;
                }
            }

            // UPLOAD TO GPU
            map.runOnRenderThread(new Runnable() {
                @Override
                public void run() {
                    // If release ran meanwhile, the upload is skipped so freed buffers are not
                    // recreated.
                    if (renderer.released) return;
                    renderer.buildMesh(indices, mesh);
                    // Set only after the upload so onDraw never binds buffers that do not exist
                    // yet.
                    renderer.loadState.compareAndSet(0, 1);
                    renderer.areaLayer.getMap().requestRender();
                }
            });
        }
    }
}
