/*
 * Unlit textured shader program whose locations stay private: setMatricesAndTexture uploads
 * projection, view and model matrices and binds one texture in a single call, and only the texture
 * coordinate location is exposed, through a getter, for vertex setup.
 */
package com.midaza.gl.shader;

import android.opengl.GLES20;

import com.midaza.gl.math.Matrix4;

public class TexturedProgram extends ShaderProgram {
    // Uniform locations
    private final int textureUnitLocation;
    private final int viewMatrixLocation;
    private final int projectionMatrixLocation;
    private final int modelMatrixLocation;

    // Attribute locations
    private final int textureCoordinatesLocation;

    public TexturedProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

        // Retrieve uniform locations for the shader program.
        textureUnitLocation = GLES20.glGetUniformLocation(
                programId, "u_TextureUnit");
        viewMatrixLocation = GLES20.glGetUniformLocation(programId, "viewMatrix");
        projectionMatrixLocation = GLES20.glGetUniformLocation(programId, "projectionMatrix");
        modelMatrixLocation = GLES20.glGetUniformLocation(programId, "modelMatrix");

        // Retrieve attribute locations for the shader program.
        textureCoordinatesLocation = GLES20.glGetAttribLocation(
                programId, "a_TextureCoordinates");
    }

    /**
     * Call after useProgram, since uniform writes target the current program.
     */
    public void setMatricesAndTexture(Matrix4 projection, Matrix4 view, Matrix4 model, int textureId){
        GLES20.glUniformMatrix4fv(projectionMatrixLocation, 1, false, projection.getValues(), 0);
        GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, view.getValues(), 0);
        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, model.getValues(), 0);

        // The texture id is bound on unit 0 and the sampler set to 0, replacing whatever unit 0
        // held; matrices go up without transposing.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUnitLocation, 0);
    }

    public int getTextureCoordinatesLocation() {
        return textureCoordinatesLocation;
    }
}
