/*
 * Draws one fixed-size bitmap as a quad whose corners are given directly in clip space, so it
 * ignores the map camera. The constructor uploads the texture once. setPosition and resize rebuild
 * the quad. draw skips all work until a quad exists. Call resize again whenever the view size
 * changes, or the quad keeps its old proportions.
 */
package com.midaza.gl.layer2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.buffer.VertexBuffer;
import com.midaza.gl.shader.TextureCoordProgram;
import com.midaza.gl.utils.BitmapUtils;
import com.midaza.gl.utils.TextureUtils;

/**
 * The map's logo: a textured quad drawn over the map with its top-left corner at a screen
 * position. Must be created and used on the GL thread.
 */
public class ImageSprite {

    private final TextureCoordProgram shader;
    private final int textureId;
    private final int width;
    private final int height;
    private float x = 0;
    private float y = 0;
    private VertexBuffer mesh;

    public ImageSprite(AbstractMapView map) {
        // A clip-space texture program, so the vertex positions below go to the GPU unchanged.
        shader = BackgroundLayer.newClipSpaceTextureProgram();
        // Placeholder logo art: one solid grey bar, 70 x 20 dp.
        width = BitmapUtils.dpToPx(map.getContext(), 70);
        height = BitmapUtils.dpToPx(map.getContext(), 20);
        // The bitmap is the quad's own pixel size, so texels map one to one onto screen pixels.
        Bitmap logo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.argb(160, 96, 96, 96));
        textureId = TextureUtils.loadTexture(logo, false, true);
    }

    /**
     * Rebuilds the quad at once, since the corners depend on the position.
     */
    public void setPosition(AbstractMapView map, float x, float y) {
        this.x = x;
        this.y = y;
        resize(map);
    }

    /**
     * Rebuilds the quad in clip space for the current view size; nothing is drawn before the view
     * has a size.
     */
    public void resize(AbstractMapView map) {
        int viewWidth = map.getViewWidth();
        int viewHeight = map.getViewHeight();
        // A zero size would divide by zero below, so the quad is dropped instead.
        if (viewWidth == 0 || viewHeight == 0) {
            mesh = null;
            return;
        }
        // Pixels become −1..1 clip space. For example, x 0 and width 210 in a 1080-wide view give
        // left −1 and right 210/1080·2 − 1 ≈ −0.611.
        float left = x / viewWidth * 2f - 1f;
        float right = (x + width) / viewWidth * 2f - 1f;
        // Screen y grows downward but clip y grows upward, hence 1 − …. For example, y 0 and
        // height 60 in a 1920-high view give top 1 and bottom 0.9375.
        float top = 1f - y / viewHeight * 2f;
        float bottom = 1f - (y + height) / viewHeight * 2f;
        // x, y, z, w, u, v per corner in triangle-strip order
        mesh = new VertexBuffer(new float[]{
                left, top, 0f, 1f, 0f, 0f,
                left, bottom, 0f, 1f, 0f, 1f,
                right, top, 0f, 1f, 1f, 0f,
                right, bottom, 0f, 1f, 1f, 1f}, 4, null);
    }

    public void draw(AbstractMapView map) {
        // Reads the field once, so the null check and the draw calls below use the same quad.
        VertexBuffer mesh = this.mesh;
        if (mesh == null) {
            return;
        }
        // With depth testing off, map geometry drawn earlier cannot hide the logo.
        map.disableDepthTest();
        shader.useProgram();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(shader.textureUnitLocation, 0);
        // Each vertex is six floats, or 24 bytes. The position uses the first four components and
        // the texture coordinates the last two.
        mesh.bindAttribute(0, shader.positionLocation, 4, 24);
        mesh.bindAttribute(4, shader.textureCoordinatesLocation, 2, 24);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.getStride());
    }
}
