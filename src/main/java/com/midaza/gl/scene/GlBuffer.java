/*
 * Helpers that subclasses use to turn Java arrays into native-order direct buffers and to create,
 * fill, update, bind and delete GLES20 buffers and textures. Every GL call acts on the context
 * current on the calling thread. Uploads and updates act on whatever buffer is bound to
 * GL_ARRAY_BUFFER at that moment, so binding must come first. By default release does nothing and
 * priority is 5.
 */
package com.midaza.gl.scene;

import android.opengl.GLES20;

import com.midaza.gl.resource.ParamTask;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * gl buffer abstract
 */
public abstract class GlBuffer implements GlResource {

    /**
     * 转换浮点型缓存
     */
    protected FloatBuffer toFloatBuffer(float[] data) {

        // GL reads this memory directly, so the buffer must be direct and in native byte order; at
        // 4 bytes per float, 10 floats take 40 bytes.
        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = bb.asFloatBuffer();
        floatBuffer.put(data);
        // Rewinds to 0 after put; otherwise GL would start reading at the end of the data.
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * 转换短整型缓存
     */
    protected ShortBuffer toShortBuffer(short[] data) {

        ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 2);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer shortBuffer = bb.asShortBuffer();
        shortBuffer.put(data);

        shortBuffer.position(0);

        return shortBuffer;
    }

    /**
     * 删除缓存
     *
     * @param bufferId buffer
     */
    protected void deleteBuffer(int bufferId) {
        if (bufferId != 0) {
            GLES20.glDeleteBuffers(1, new int[]{bufferId}, 0);
        }
    }

    /**
     * 传输缓存
     *
     * @param size   size
     * @param buffer buffer
     */
    protected void uploadBuffer(int size, Buffer buffer) {
        // Size is in bytes, for example 4 * floatCount.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, size, buffer, GLES20.GL_STATIC_DRAW);
    }

    /**
     * 更新浮点型缓存数据
     *
     * @param buffer buffer
     * @param data   data
     */
    protected void updateFloatData(int buffer, float[] data) {

        bindArrayBuffer(buffer);

        FloatBuffer floatBuffer = toFloatBuffer(data);
        // Writes from offset 0, so the data must fit within the size given when the buffer was
        // first filled.
        GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0,
                4 * data.length, floatBuffer);

        // Binding 0 afterwards leaves no array buffer bound for later calls.
        bindArrayBuffer(0);

        // clear only resets position and limit; the direct memory is freed when the buffer is
        // garbage-collected.
        floatBuffer.clear();
    }

    /**
     * 绑定数组缓存
     *
     * @param bufferId buffer
     */
    protected void bindArrayBuffer(int bufferId) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId);
    }

    /**
     * 绑定元素缓存
     *
     * @param bufferId buffer
     */
    protected void bindElementBuffer(int bufferId) {
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, bufferId);
    }

    /**
     * 删除多个缓存
     *
     * @param buffers buffers
     */
    protected void deleteBuffers(int... buffers) {

        if (buffers.length > 0) {
            GLES20.glDeleteBuffers(buffers.length, buffers, 0);
        }
    }

    /**
     * 生成缓存
     *
     * @return buffer
     */
    protected int genBuffer() {
        int buffers[] = new int[1];
        GLES20.glGenBuffers(1, buffers, 0);
        // Returns the new buffer name, which GL never sets to 0, the value that deleteBuffer
        // skips.
        return buffers[0];
    }

    /**
     * 删除纹理
     *
     * @param textureId texture
     */
    protected void deleteTexture(int textureId) {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    /**
     * 取消纹理绑定
     */
    protected void unbindTexture() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public static abstract class WeakHolder<O> implements ParamTask<WeakReference<O>> {
        protected WeakHolder() {
        }
    }

    @Override
    public void release() {
    }

    @Override
    public int getPriority() {
        return 5;
    }
}
