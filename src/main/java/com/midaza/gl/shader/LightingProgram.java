/*
 * Wraps a lit shader: the constructor looks up matrix, ambient, diffuse and texture uniforms plus
 * the texture coordinate attribute and exposes them as public locations for callers to fill.
 * setMatrices uploads projection, view and model matrices and derives the normal matrix from the
 * model, and setTextureEnabled toggles a texturing flag. Both write into whichever program is
 * current, so useProgram must be called first.
 */
package com.midaza.gl.shader;

import android.opengl.GLES20;

import com.midaza.gl.math.Matrix4;

/**
 * 带光照模型的 shader
 */
public class LightingProgram extends ShaderProgram {
    //matrix location
    public final int viewMatrixLocation;
    public final int projectionMatrixLocation;
    public final int modelMatrixLocation;
    public final int normalMatrixLocation;

    //ambient
    public final int ambientLightColorLocation;
    public final int ambientMaterialLocation;

    //diffuse
    public final int lightPositionLocation;
    public final int diffuseLightColorLocation;
    public final int diffuseMaterialLocation;

    //texture
    public final int enableTextureLocation;
    public final int textureUnitLocation;

    //Attribute location
    public final int textureCoordinatesLocation;

    /**
     * The base constructor compiles and links first, so programId is ready for every lookup; a
     * name the shader lacks yields -1, and GL ignores uniform writes to -1.
     */
    public LightingProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Retrieve matrix location
        viewMatrixLocation = GLES20.glGetUniformLocation(programId, "viewMatrix");
        projectionMatrixLocation = GLES20.glGetUniformLocation(programId, "projectionMatrix");
        modelMatrixLocation = GLES20.glGetUniformLocation(programId, "modelMatrix");
        normalMatrixLocation = GLES20.glGetUniformLocation(programId, "normalMatrix");

        // ambient
        ambientLightColorLocation = GLES20.glGetUniformLocation(programId, "u_ambientLightColor");
        ambientMaterialLocation = GLES20.glGetUniformLocation(programId, "u_ambientMaterial");

        //diffuse
        lightPositionLocation = GLES20.glGetUniformLocation(programId, "u_lightPos");
        diffuseLightColorLocation  = GLES20.glGetUniformLocation(programId, "u_diffuseLightColor");
        diffuseMaterialLocation = GLES20.glGetUniformLocation(programId, "u_diffuseMaterial");

        //texture
        enableTextureLocation = GLES20.glGetUniformLocation(programId, "u_enableTexture");
        textureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit");

        //Attribute location
        textureCoordinatesLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
    }

    public void setMatrices(Matrix4 proj, Matrix4 view, Matrix4 model) {
        // OpenGL ES 2.0 requires transpose to be false, so the matrix values go up in their stored
        // order.
        GLES20.glUniformMatrix4fv(projectionMatrixLocation, 1, false, proj.getValues(), 0);
        GLES20.glUniformMatrix4fv(viewMatrixLocation, 1, false, view.getValues(), 0);
        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, model.getValues(), 0);
        // The inverse transpose keeps normals perpendicular to surfaces under non-uniform scaling:
        // scaling x by 2 scales a normal's x by 1/2.
        Matrix4 normalMatrix = model.inverseTranspose();
        GLES20.glUniformMatrix4fv(normalMatrixLocation, 1, false, normalMatrix.getValues(), 0);
    }

    public void setTextureEnabled(boolean enable) {
        // GLSL ES bool uniforms are set through glUniform1i, so true becomes 1 and false 0.
        GLES20.glUniform1i(enableTextureLocation, enable ? 1 : 0);
    }
}
