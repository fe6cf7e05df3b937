/*
 * Draws a model whose triangles are split into index groups, one per material, over a single
 * interleaved vertex buffer. draw binds that buffer once, then for each group i looks up
 * styles.get(i). It changes texture and lighting state only when the material differs from the
 * previous group's, and issues one indexed triangle draw. release frees the index buffers, the
 * textures, and the vertex buffer unless its id is -1.
 */
package com.midaza.gl.render.feature;

import android.opengl.GLES20;
import android.util.SparseArray;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.math.Matrix4;
import com.midaza.gl.scene.GlBuffer;
import com.midaza.gl.layer2.LightLayer;
import com.midaza.gl.layer.MaterialLibrary;
import com.midaza.gl.shader.ModelProgram;
import com.midaza.gl.utils.StringUtils;

import java.util.HashMap;

public class StyledBatchRenderer extends GlBuffer {
    private int vertexBufferId;
    private int[] indexBufferIds;
    private int[] indexCounts;

    private SparseArray<MaterialLibrary.Material> styles;
    private HashMap<String, Integer> textureIds;
    private MaterialLibrary.Material currentStyle;
    private Matrix4 material;

    private LightLayer styleLayer;

    @Override
    public void draw(AbstractMapView mapView) {
        ModelProgram program = styleLayer.program;

        program.setModelMatrix(material);
        // Default light position, used until a group's material replaces it.
        program.setLightPosition(new float[]{1, 0, 0});
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
        GLES20.glEnableVertexAttribArray(program.positionLocation);
        // Each vertex is 8 floats (32 bytes): position xyz at 0, texture uv at byte 12, normal xyz
        // at byte 20.
        GLES20.glVertexAttribPointer(program.positionLocation, 3, GLES20.GL_FLOAT, false, 32, 0);
        GLES20.glEnableVertexAttribArray(program.textureCoordinatesLocation);
        GLES20.glVertexAttribPointer(program.textureCoordinatesLocation, 2, GLES20.GL_FLOAT, false, 32, 12);
        GLES20.glEnableVertexAttribArray(program.normalLocation);
        GLES20.glVertexAttribPointer(program.normalLocation, 3, GLES20.GL_FLOAT, false, 32, 20);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        MaterialLibrary.Material style;
        for (int i = 0; i < indexBufferIds.length; ++i) {
            int indexBufferId = indexBufferIds[i];
            style = styles.get(i);

            // only switch material state when the style changes
            if (currentStyle == null || !currentStyle.equals(style)) {
                if (style != null && !StringUtils.isEmpty(style.mapName)) {
                    // Unboxing the lookup throws NullPointerException if mapName has no texture
                    // id, so every named map must be in textureIds.
                    int textureId = textureIds.get(style.mapName);
                    program.setTextureEnabled(true);
                    program.bindTexture(textureId);
                } else {
                    program.setTextureEnabled(false);
                }

                // A null material keeps whatever light, ambient and color state the previous group
                // left.
                if (style!=null){
                    program.setLightPosition(style.diffuse);
                    program.setAmbientLight(style.ambient);
                    program.setColor(style.specular);
                }

                currentStyle = style;
            }

            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCounts[i], GLES20.GL_UNSIGNED_SHORT, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        }

        // Reset so the next frame sets material state again for its first group.
        currentStyle = null;
    }

    @Override
    public void release() {
        super.release();

        for (int id : indexBufferIds) {
            deleteBuffer(id);
        }

        for (int id : textureIds.values()) {
            GLES20.glDeleteTextures(1, new int[]{id}, 0);
        }

        if (vertexBufferId != -1) {
            deleteBuffer(vertexBufferId);
        }
    }
}
