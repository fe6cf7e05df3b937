/*
 * Lighting program variant for models that adds eye position, material color and a second light
 * position uniform to the inherited ones. Matrices go up in two steps: view and projection
 * together, and the model with its derived normal matrix separately, so the first pair can stay
 * set while the model matrix changes per draw.
 */
package com.midaza.gl.shader;

import android.opengl.GLES20;

import com.midaza.gl.math.Matrix4;
import com.midaza.gl.math.vector.Vec3;

public class ModelProgram extends LightingProgram {
    public int cameraPositionLocation;
    public int materialColorLocation;
    public int lightPositionLocation2;

    public void bindTexture(int textureUnit) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureUnit);
        GLES20.glUniform1i(textureUnitLocation, 0);
    }

    public void setEyePosition(Vec3 direction) {
        GLES20.glUniform3fv(cameraPositionLocation, 1, direction.getValues(), 0);
    }

    public void setModelMatrix(Matrix4 matrix) {
        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, matrix.getValues(),0);
        Matrix4 normalMatrix = matrix.inverseTranspose();
        GLES20.glUniformMatrix4fv(normalMatrixLocation, 1, false, normalMatrix.getValues(), 0);
    }

    public void setViewAndProjection(Matrix4 proj, Matrix4 view) {
        GLES20.glUniformMatrix4fv(projectionMatrixLocation, 1, false, proj.getValues(), 0);
        GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, view.getValues(), 0);
    }

    public void setColor(float[] colors) {
        if(colors == null) return;
        // A three-element color gets alpha 1; any other length is passed unchanged and must hold
        // at least four floats, and null is ignored.
        if(colors.length == 3) {
            GLES20.glUniform4fv(materialColorLocation, 1, new float[]{colors[0] , colors[1] , colors[2] , 1.0f} , 0);
        }else {
            GLES20.glUniform4fv(materialColorLocation, 1, colors, 0);
        }
    }

    public void setAmbientLight(float[] rgba) {
        // Only the first three entries are read and alpha is forced to 1, so a four-element
        // array's alpha is dropped.
        GLES20.glUniform4f(ambientLightColorLocation, rgba[0], rgba[1], rgba[2], 1.0f);
    }

    public void setLightPosition(float[] lightPosition) {
        GLES20.glUniform3fv(lightPositionLocation2, 1, lightPosition, 0);
    }

    protected ModelProgram() {
        super(null, null);
    }
}
