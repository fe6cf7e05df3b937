/*
 * Draws batched model renderers with a lighting program and feeds light and material values from
 * the map on each frame. onDraw activates the program, sets view and projection, then uploads the
 * light uniforms before any batch draws. release hides the layer and frees every batch.
 */
package com.midaza.gl.layer2;

import android.opengl.GLES20;

import com.midaza.gl.AbstractMapView;
import com.midaza.gl.math.vector.Vec3;
import com.midaza.gl.shader.ModelProgram;
import com.midaza.gl.render.data.VertexArrays;
import com.midaza.gl.render.feature.StyledBatchRenderer;

import java.util.ArrayList;

public class LightLayer extends AbstractOverlay {

    private ArrayList<StyledBatchRenderer> items;
    public ModelProgram program;

    protected LightLayer() {
        super(null, null);
    }

    /**
     * 光源数据更新
     */
    private void applyUniforms(AbstractMapView mapView) {

        // The light arrives packed in a VertexArrays, with each field reused for one light or
        // material value as mapped in the comment below. When no light is set, the uniforms keep
        // whatever values they last had.
        VertexArrays vertexArray = mapView.getLight();
        if (vertexArray == null) {
            return;
        }
        /**
         * tangents = lightPosition;
         * colors = diffuseLightColor;
         * vertices = ambientLightColor;
         * normals = ambientMaterial;
         * texCoords = diffuseMaterial;
         * eyePosition
         */
        GLES20.glUniform3fv(program.lightPositionLocation, 1, vertexArray.getTangents(), 0);
        GLES20.glUniform4fv(program.ambientMaterialLocation, 1, vertexArray.getNormals(), 0);
        GLES20.glUniform4fv(program.ambientLightColorLocation, 1, vertexArray.getVertices(), 0);
        GLES20.glUniform4fv(program.diffuseLightColorLocation, 1, vertexArray.getColors(), 0);
        GLES20.glUniform4fv(program.diffuseMaterialLocation, 1, vertexArray.getTexCoords(), 0);
        program.setEyePosition(new Vec3(mapView.getCamera().getCameraEyeX(), mapView.getCamera().getCameraEyeY(), mapView.getCamera().getCameraEyeZ()));
    }

    @Override
    protected void onDraw(AbstractMapView mapView) {
        mapView.enableDepthTest();
        program.useProgram();
        program.setViewAndProjection(mapView.getProjectionMatrix(), mapView.getCamera().getMatrix());
        // This must follow useProgram, since glUniform calls apply to the program currently in
        // use.
        applyUniforms(mapView);
        for (StyledBatchRenderer batchRenderer : items) {
            batchRenderer.draw(mapView);
        }
    }


    @Override
    public void release() {
        super.release();
        setVisible(false);
        for (StyledBatchRenderer batchRenderer : items) {
            batchRenderer.release();
        }
        // The list is cleared after releasing, so a later onDraw draws no batches.
        items.clear();
    }


}
