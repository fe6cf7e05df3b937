/*
 * Base for feature buffers that load on first draw and then render indexed triangles. The first
 * draw moves loadState from -1 to 0 and calls onInit with the layer's latch. A subclass builds a
 * mesh, then on the render thread calls uploadMesh and sets loadState to 1. Later draws bind a
 * position/normal buffer, a separate RGBA color buffer and the index buffer, unless opacity is 0
 * or isCulled returns true.
 */
package com.midaza.gl.render.feature;

import android.opengl.GLES20;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.vertex.VertexCollection;
import com.midaza.gl.layer2.FeatureLayer;
import com.midaza.gl.shader.LightingProgram;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class FeatureBuffer extends StyledRenderer {
    protected FloatBuffer vertexBuffer;
    protected int vertexBufferId;
    protected int indexBufferId;
    protected int colorBufferId;
    protected int indexCount;
    protected VertexCollection meshData = null;
    protected FeatureLayer layer;
    private volatile boolean released;
    /**
     * -1 not started, 0 building, 1 uploaded; draw renders only once the value is past 0.
     */
    protected AtomicInteger loadState = new AtomicInteger(-1);

    FeatureBuffer(FeatureLayer layer) {
        this.layer = layer;
    }

    protected abstract void onInit(CountDownLatch begin);

    /**
     * Must run on the GL thread. Byte sizes are 4 per float and 2 per short, so 300 indices upload
     * 600 bytes.
     */
    protected void uploadMesh(short[] indices, int indexCount, VertexCollection vertices) {
        if (released) return;
        this.indexCount = indexCount;
        meshData = vertices;
        float[] packed = vertices.buildPositionColorArray();
        // Colors are read from the texture-coordinate array, where the build tasks store each
        // vertex's RGBA fractions.
        float[] colors = vertices.getTexCoordArray();
        FloatBuffer buffer = toFloatBuffer(packed);
        ShortBuffer indexBuffer = toShortBuffer(indices);
        // Kept in a field, not a local, so PolygonBuffer can refill it and resend colors with
        // glBufferSubData.
        vertexBuffer = toFloatBuffer(colors);
        vertexBufferId = genBuffer();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, packed.length * 4, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        colorBufferId = genBuffer();
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorBufferId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, colors.length * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        indexBufferId = genBuffer();
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, indexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // clear resets only position and limit; vertexBuffer's contents stay for later color
        // rewrites.
        buffer.clear();
        indexBuffer.clear();
        vertexBuffer.clear();
    }

    @Override
    public void draw(AbstractMapView mapView) {
        if (loadState.compareAndSet(-1, 0)) {
            onInit(layer.getLatch());
            return;
        }
        if (loadState.get() == 0) return;
        if (opacity == 0) return;
        if (isCulled(mapView)) return;

        LightingProgram program = layer.getProgram();

        program.setOpacity(opacity);

        // 绑定buffers
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        // Each vertex is 7 floats (28 bytes): a 4-float position at offset 0, then a 3-float
        // normal at byte 16.
        GLES20.glVertexAttribPointer(program.positionLocation, 4, GLES20.GL_FLOAT, false,
                28, 0);
        GLES20.glEnableVertexAttribArray(program.normalLocation);
        GLES20.glVertexAttribPointer(program.normalLocation, 3, GLES20.GL_FLOAT, false,
                28, 16);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorBufferId);
        GLES20.glEnableVertexAttribArray(program.colorLocation);
        // Stride 0 because colors are tightly packed, 4 floats per vertex.
        GLES20.glVertexAttribPointer(program.colorLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    protected abstract boolean isCulled(AbstractMapView mapView);

    @Override
    public void release() {
        // Set first so an upload still queued on the render thread returns without creating new
        // buffers.
        released = true;
        super.release();
        deleteBuffers(new int[]{
                vertexBufferId,
                indexBufferId,
                colorBufferId
        });
    }

    // 深度值
    public abstract double getDepth();

    public static final Comparator<FeatureBuffer> DEPTH_ORDER = new Comparator<FeatureBuffer>() {
        public int compare(FeatureBuffer lhs, FeatureBuffer rhs) {
            return compareByDepth(lhs, rhs);
        }

        private int compareByDepth(FeatureBuffer lhs, FeatureBuffer rhs) {
            // Sorts by ascending depth, so shallower buffers come first; a NaN depth compares
            // equal to any other.
            if (lhs.getDepth() - rhs.getDepth() > 0) return 1;
            if (lhs.getDepth() - rhs.getDepth() < 0) return -1;
            return 0;
        }
    };
}
