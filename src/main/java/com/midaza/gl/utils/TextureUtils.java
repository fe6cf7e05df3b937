/*
 * Uploads a Bitmap into a new GLES 2.0 2D texture with mipmapped linear minification and linear
 * magnification, and returns its id or 0. The shorter overloads set repeat to false, and the
 * one-argument form also sets autoRelease to true. All calls need a current GL context on the
 * calling thread.
 */
package com.midaza.gl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class TextureUtils {

    public static int loadTexture(Bitmap bitmap) {
        return loadTexture(bitmap, false, true);
    }

    public static int loadTexture(Bitmap bitmap, boolean autoRelease) {
        return loadTexture(bitmap, false, autoRelease);
    }

    public static int loadTexture(Bitmap bitmap, boolean repeat, boolean autoRelease) {

        // A null or recycled bitmap returns 0 before any GL call.
        if (bitmap == null || bitmap.isRecycled())
            return 0;

        int[] textureId = new int[1];
        GLES20.glGenTextures(1,textureId, 0);
        if (textureId[0] == 0) {
            return 0;
        }
        // Bind
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (repeat) {

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        }

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Recycling is done after texImage2D has copied the pixels into GL; the caller can't use
        // the bitmap afterwards.
        if (autoRelease) {
            bitmap.recycle();
        }
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // Unbinding keeps later texture calls from changing this texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId[0];
    }

    public static Bitmap decodeBitmapResource(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled scales the decoded resource to the screen's density.
        options.inScaled = true;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }
}
