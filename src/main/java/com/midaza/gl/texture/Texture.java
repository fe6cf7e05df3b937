/*
 * Base for GPU textures: it holds the GL texture id, a lifecycle state and the bitmap's display
 * size.
 */
package com.midaza.gl.texture;

import android.opengl.GLES20;

/**
 * 地图纹理基类
 */

public abstract class Texture implements GpuResource{

    protected int textureId;
    // 0: 已创建, 1: 已上传, -1: 出错
    protected int state = 0;
    /**
     * textureData原始大小尺寸不是纹理大小
     */
    protected int width =0;
    protected int height =0;


    /** 获取GpuResource纹理原始宽 */
    public int getWidth() { return width;}

    /** 获取GpuResource纹理原始高 */
    public int getHeight() {return height;}

    @Override
    public void release() {
    }

    @Override
    public  int getPrimitiveType(){return GLES20.GL_TRIANGLE_STRIP;}

    //oppenGl在GLThread释放资源
    public void deleteTexture() {
        if(state== 1 && textureId!=0){
            int[] textureArray ={ textureId};
            GLES20.glDeleteTextures(1, textureArray, 0);
        }
    }
}
