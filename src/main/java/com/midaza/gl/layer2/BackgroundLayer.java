/*
 * Fills the frame behind other overlays. Every draw clears the color and depth buffers, and when a
 * texture is loaded it then paints a full-screen quad with it. Without a texture, the visible
 * background is the clear color, which applyClearColor sets from the stored RGB fractions. A
 * texture comes from an asset at construction or from a drawable resource later, and loading one
 * switches the layer to textured mode.
 */
package com.midaza.gl.layer2;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.buffer.VertexBuffer;
import com.midaza.gl.shader.TextureCoordProgram;
import com.midaza.gl.utils.BitmapLoader;
import com.midaza.gl.utils.ColorUtils;
import com.midaza.gl.utils.TextureUtils;

public class BackgroundLayer extends AbstractOverlay {

    private TextureCoordProgram shader = null;
    private int textureId;
    private VertexBuffer mesh;

    private float red = 1.0f;
    private float green = 1.0f;
    private float blue = 1.0f;

    private boolean textured = false;
    private int resourceId = -1;

    /**
     * Four vertices in strip order: top-left, bottom-left, top-right, bottom-right. Each vertex is
     * x,y,z,w followed by u,v, the corners span clip space -1..1, and v is 0 along the top edge.
     */
    private static final float[] quadVertices = new float[]{
            -1.0f, 1.0f, 0.0f, 1.0f,
            0.0f, 0.0f,

            -1.0f, -1.0f, 0.0f, 1.0f,
            0.0f, 1.0f,

            1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, 0.0f,

            1.0f, -1.0f, 0.0f, 1.0f,
            1.0f, 1.0f};

    /**
     * Color-only background: textured stays false, so draw only clears.
     */
    public BackgroundLayer(AbstractMapView map, float r, float g, float b) {
        super(map, "Background");
        this.red = r;
        this.green = g;
        this.blue = b;
    }

    public BackgroundLayer(AbstractMapView map, String resource, @ColorInt int fallbackColor) {
        super(map, "Background");
        // Textured mode is switched on before the upload, and switched off before setColor,
        // because setColor ignores calls while the layer is textured.
        Bitmap bitmap = BitmapLoader.loadAssetBitmap(map.getContext(), resource);
        if (bitmap != null) {
            setTextured(true);
            uploadTexture(bitmap);
        } else {
            setTextured(false);
            setColor(fallbackColor);
        }
    }

    private void uploadTexture(Bitmap bitmap) {
        // Frees any previous GL texture first, with textureId 0 meaning none is loaded yet. These
        // GL calls need a current GL context.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        textureId = TextureUtils.loadTexture(bitmap, false, true);
        // The mesh is rebuilt on every upload from the same static quad.
        mesh = new VertexBuffer(quadVertices, 4, null);
        setTextured(true);
    }

    public void setColor(@ColorInt int color) {
        if (textured) {
            return;
        }
        red = ColorUtils.getRedFraction(color);
        green = ColorUtils.getGreenFraction(color);
        blue = ColorUtils.getBlueFraction(color);
    }

    @Override
    public void draw(AbstractMapView map) {
        // Because this method replaces the base draw, the buffers are cleared every frame even
        // when the layer is hidden. The clear color is whichever was set last.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!textured || textureId == 0) {
            return;
        }
        onDraw(map);
    }

    @Override
    protected void onDraw(AbstractMapView map) {
        // With depth testing off, the quad neither tests against depth nor writes it.
        map.disableDepthTest();
        shader.useProgram();

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(shader.textureUnitLocation, 0);
        // interleaved layout: 4 position floats + 2 texture floats = 24 bytes per vertex
        mesh.bindAttribute(0, shader.positionLocation, 4, 24);
        // Texture coordinates start 4 floats into each 24-byte vertex.
        mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, 24);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.getStride());
    }

    public void setTextured(boolean textured) {
        this.textured = textured;
        // The shader is built the first time textured mode is turned on and is kept after that.
        if (textured && shader == null) {
            shader = newClipSpaceTextureProgram();
        }
    }

    public boolean setResourceId(@DrawableRes int id) {
        // A repeated id skips the re-upload; the method returns true either way.
        if (this.resourceId == id) {
            return true;
        }
        uploadTexture(TextureUtils.decodeBitmapResource(map.getContext(), id));
        this.resourceId = id;
        return true;
    }

    public void applyClearColor() {
        // Alpha is fixed at 1, so the cleared background is opaque.
        GLES20.glClearColor(red, green, blue, 1.0f);
    }

    public boolean isTextured() {
        return textured;
    }

    /** A textured quad whose positions pass straight through as clip space, with no matrices. */
    static TextureCoordProgram newClipSpaceTextureProgram() {
        return new TextureCoordProgram("" +
                "attribute vec4 a_Position;\n" +
                "attribute vec2 a_TextureCoordinates;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main()\n" +
                "{\n" +
                "    v_TextureCoordinates = a_TextureCoordinates;\n" +
                "    gl_Position =  a_Position;\n" +
                "}", "" +
                "precision mediump float;\n" +
                "uniform sampler2D u_TextureUnit;\n" +
                "varying vec2 v_TextureCoordinates;\n" +
                "void main()\n" +
                "{\n" +
                "    gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates);\n" +
                "}");
    }
}
