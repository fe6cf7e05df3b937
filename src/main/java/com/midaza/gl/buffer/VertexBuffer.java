/*
 * Copies vertex floats, and texture floats when given, into native-order direct buffers that GL
 * can read. bindAttribute then points a shader attribute at a slice of the vertex data.
 */
package com.midaza.gl.buffer;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class VertexBuffer {
    private final FloatBuffer buffer;
    private FloatBuffer auxBuffer = null;
    private final int stride;

    public VertexBuffer(float[] vertices,int stride, float[] texture){
        this.buffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertices);
        if(texture != null) {
            this.auxBuffer = ByteBuffer.allocateDirect(texture.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer()
                    .put(texture);
        }
        this.stride = stride;
    }

    public int getStride(){
        return stride;
    }

    public void bindAttribute(int attributeOffset, int indexInProgram, int size, int stride){
        // attributeOffset counts floats, not bytes, because it sets the FloatBuffer position that
        // glVertexAttribPointer reads from. The stride argument goes to GL in bytes.
        buffer.position(attributeOffset);
        GLES20.glVertexAttribPointer(indexInProgram, size, GLES20.GL_FLOAT, false, stride, buffer);
        GLES20.glEnableVertexAttribArray(indexInProgram);
        // Rewinds the buffer so later reads start from the first vertex.
        buffer.position(0);

    }
}
