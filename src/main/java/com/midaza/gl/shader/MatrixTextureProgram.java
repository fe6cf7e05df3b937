/*
 * Unlit textured shader program: it looks up view, projection and model matrix uniforms, a sampler
 * uniform and a texture coordinate attribute, and lets callers bind one 2D texture and upload the
 * matrices for the program in use.
 */
package com.midaza.gl.shader;

import android.opengl.GLES20;

import com.midaza.gl.math.Matrix4;

public class MatrixTextureProgram extends ShaderProgram {

    // Uniform locations
    public final int viewMatrixLocation;
    public final int projectionMatrixLocation;
    public final int modelMatrixLocation;

    // Uniform locations
    public final int  textureUnitLocation;

    // Attribute locations
    public final int textureCoordinatesLocation;

    /**
     * The attribute is looked up as a_TextureCoor, unlike the a_TextureCoordinates used elsewhere,
     * so the vertex shader must declare that exact name or the location is -1.
     */
    public MatrixTextureProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

        // Retrieve uniform locations for the shader program.
        viewMatrixLocation = GLES20.glGetUniformLocation(programId, "viewMatrix");
        projectionMatrixLocation = GLES20.glGetUniformLocation(programId, "projectionMatrix");
        modelMatrixLocation = GLES20.glGetUniformLocation(programId, "modelMatrix");

        // Retrieve uniform locations for the shader program.
        textureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit");

        // Retrieve attribute locations for the shader program.
        textureCoordinatesLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoor");
    }

    public void bindTexture(int textureUnit) {
        // The texture passed as textureUnit is bound on unit 0 and the sampler is pointed at unit
        // 0, replacing whatever unit 0 held.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureUnit);
        GLES20.glUniform1i(textureUnitLocation, 0);
    }

    public void setMatrices(Matrix4 proj, Matrix4 view, Matrix4 model) {
        GLES20.glUniformMatrix4fv(projectionMatrixLocation, 1, false, proj.getValues(), 0);
        GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, view.getValues(), 0);
        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, model.getValues(), 0);
    }
}
