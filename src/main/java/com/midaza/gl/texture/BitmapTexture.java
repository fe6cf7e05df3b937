/*
 * Wraps one bitmap as a GL texture drawn on a quad pinned to a geographic anchor. create clamps
 * the anchor fractions, then uploadBitmap builds the GL texture, the vertex and UV buffers, the
 * world position and the anchor offset, and sets state 1. Each draw rebuilds the transform from
 * the base translation and the map's texture model matrix, culls by a bounding sphere below zoom
 * 20, and issues a 4-vertex triangle strip. getBounds gives a padded screen rectangle around the
 * anchor for hit testing. Methods that touch GL need the render thread, and setProgram must be
 * called before draw.
 */
package com.midaza.gl.texture;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.shader.ShaderProgram;
import com.midaza.gl.shader.TexturedProgram;
import com.midaza.gl.geometry.Coordinate;
import com.midaza.gl.math.Matrix4;
import com.midaza.gl.math.vector.Vec3;
import com.midaza.gl.utils.Logger2;
import com.midaza.gl.utils.MathUtils;
import com.midaza.gl.utils.TextureUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 位图纹理
 */

public class BitmapTexture extends Texture {

    /**
     * draw dereferences this whenever state is 1, so setProgram must run before the first draw.
     */
    private TexturedProgram program;
    /**
     * Pairs with the vertex order below: (-w,h)→(0,0), (-w,-h)→(0,1), (w,h)→(1,0), (w,-h)→(1,1),
     * so the bitmap's first row lands on the +y edge.
     */
    private static final float[] QUAD_UV = {0, 0, 0, 1, 1, 0, 1, 1};
    private Coordinate anchor = null;
    private float anchorX = 0.5f;
    private float anchorY = 0.5f;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    /**
     * The culling sphere radius, overwritten on upload with the larger half extent.
     */
    private double radius = 0.05889f;// 纹理半宽与半高中较大者(世界坐标大小)
    private Matrix4 transform = new Matrix4();
    /**
     * Holds only the translation to the anchor; transform is derived from it on every draw.
     */
    private Matrix4 baseTransform = new Matrix4();
    private float alpha = 1.0f; // 透明度

    /**
     * Anchor position in the map's normalized coordinates, used for translation and culling.
     */
    private float worldX;
    private float worldY;
    /**
     * Quad shift that moves the chosen anchor fraction onto the anchor point.
     */
    private float offsetX;
    private float offsetY;


    private BitmapTexture() {

    }


    private BitmapTexture(float anchorX, float anchorY) {
        // Out-of-range fractions are pinned, so 1.5 becomes 1 and -0.2 becomes 0.
        this.anchorX = MathUtils.clamp(anchorX, 0, 1);
        this.anchorY = MathUtils.clamp(anchorY, 0, 1);
    }

    /**
     * 创建BitmapTexture的工厂方法
     */
    public static BitmapTexture create(AbstractMapView mapView, Coordinate anchor, Bitmap bitmap, float scale, float anchorX, float anchorY) {
        BitmapTexture texture = new BitmapTexture(anchorX, anchorY);

        // No GL work happens for a missing or recycled bitmap; state -1 makes draw and getBounds
        // do nothing.
        if (bitmap == null || bitmap.isRecycled()) {
            texture.state = -1;
            return texture;
        }
        texture.uploadBitmap(mapView, anchor, bitmap, scale);
        return texture;

    }

    /**
     * 上传一个位图生成纹理，并计算顶点、纹理坐标缓冲和变换矩阵。
     * 此方法可以被用来修改已存在的纹理
     *
     * @param anchor anchor必须是地理坐标
     */
    private void uploadBitmap(AbstractMapView mapView, Coordinate anchor, Bitmap bitmap, float scale) {
        if (bitmap == null || bitmap.isRecycled()) {
            Logger2.logError("BitmapTexture", "Could not decode the bitmap.");
            return;
        }
        // Re-uploading frees the previous GL texture before creating a new one.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        this.anchor = anchor;
        // Example: a 300×150 bitmap at scale 0.5 gives 150×75.
        int imageWidth = (int) (bitmap.getWidth() * scale);
        int imageHeight = (int) (bitmap.getHeight() * scale);
        textureId = TextureUtils.loadTexture(bitmap, false);

        //偏移
        worldX = (float) mapView.toNormalizedX(anchor.x);
        worldY = (float) mapView.toNormalizedY(anchor.y);
        baseTransform.translate(worldX, worldY, 0);


        //图片转世界坐标的大小
        float textureHalfWidth = imageWidth / 2.f / 600f;
        float textureHalfHeight = imageHeight / 2.f / 600f;

        float scale2 = 2.0f;
        //乘以图片数据宽的一半
        width = (int) (textureHalfWidth * scale2 / 2 * mapView.getViewWidth());
        height = (int) (textureHalfHeight * scale2 / 2 * mapView.getViewHeight());

        //以半宽半高构造的四边形
        float[] vertices = {
                -textureHalfWidth, textureHalfHeight,
                -textureHalfWidth, -textureHalfHeight,
                textureHalfWidth, textureHalfHeight,
                textureHalfWidth, -textureHalfHeight};

        //根据锚点计算的顶点偏移量
        offsetX = (anchorX - 0.5f) * textureHalfWidth * scale2;
        offsetY = (anchorY - 0.5f) * textureHalfHeight * scale2;

        radius = textureHalfWidth > textureHalfHeight ? textureHalfWidth : textureHalfHeight;

        // Direct, native-order buffers of 4 bytes per float are what glVertexAttribPointer reads;
        // put leaves the position at the end, which draw rewinds.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(vertices);
        texCoordBuffer = ByteBuffer.allocateDirect(QUAD_UV.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(QUAD_UV);

        transform = baseTransform.multiply(mapView.getTextureModelMatrix());
        // Set last, so draw only proceeds once the texture id, buffers and transform all exist.
        state = 1;
    }


    /**
     * 是否在可视范围内
     */
    private boolean isVisible(AbstractMapView mapView) {
        // Tests a sphere at the anchor's normalized position, using the current clip planes, base
        // distance and viewport aspect ratio.
        return mapView.getCamera().spereInFrustum(new Vec3(worldX, worldY, 0), radius, mapView.getFarClip(), mapView.getNearClip(), mapView.getBaseDistance(), mapView.getViewWidth() / (float) mapView.getViewHeight());
    }


    /** 获取屏幕anchor坐标 */
    private Coordinate getScreenAnchor(AbstractMapView mapView) {
        if (anchor == null) {
            return null;
        }
        return mapView.coordinateToScreen(anchor);

    }

    @Override
    public void draw(AbstractMapView mapView) {
        if (state != 1) {
            return;
        }
        // Rebuilt from baseTransform each frame so the model matrix stays current and the offset
        // translation does not pile up across frames.
        transform = baseTransform.multiply(mapView.getTextureModelMatrix());
        transform.translate(offsetX, offsetY, 0); // 锚点偏移矩阵更新


        // From zoom 20 up the frustum test is skipped and the quad is always drawn.
        if (mapView.getZoomLevel2() < 20.0 && !isVisible(mapView)) {
            return;
        }

        program.setMatricesAndTexture(mapView.getProjectionMatrix(), mapView.getCamera().getMatrix(), transform, textureId);

        program.setOpacity(alpha);

        // Rewinds to the start, because GL reads the client buffer from its current position.
        vertexBuffer.position(0);
        //指针，元素个数，元素类型，是否归一化，步长(每个相邻的元素之间的字节数)，缓冲区
        GLES20.glVertexAttribPointer(program.positionLocation, 2, GLES20.GL_FLOAT,
                false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(program.positionLocation);

        texCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(program.getTextureCoordinatesLocation(), 2, GLES20.GL_FLOAT,
                false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(program.getTextureCoordinatesLocation());

        // Draw the square.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinds the texture so later draws do not inherit it.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }


    public void setProgram(ShaderProgram program) {
        this.program = ((TexturedProgram) program);
    }

    public RectF getBounds(AbstractMapView mapView) {

        // Returns null when not uploaded, culled, or without an anchor.
        if (state != 1) {
            return null;
        }
        if (!isVisible(mapView)) {
            return null;
        }
        Coordinate anchor = getScreenAnchor(mapView);
        if (anchor == null) {
            return null;
        }
        // The rectangle reaches out the full width and height on each side, plus 10 px; for
        // example, anchor (500,300) with 135×68 gives (355,222)-(645,378).
        float extensionLeft = getWidth();
        float extensionTop = getHeight();
        float extensionRight = getWidth();
        float extensionBottom = getHeight();
        return new RectF((float) anchor.x - extensionLeft - 10, (float) anchor.y - extensionTop - 10,
                (float) anchor.x + extensionRight + 10, (float) anchor.y + extensionBottom + 10);
    }
}
