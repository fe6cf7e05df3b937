package com.midaza.gl.shader;

import android.opengl.GLES20;

/**
 * Adds the "u_TextureUnit" uniform and the "a_TextureCoordinates" attribute locations to those
 * that ShaderProgram already looks up.
 */
public class TextureCoordProgram extends ShaderProgram {
    // Uniform locations
    public final int  textureUnitLocation;

    // Attribute locations
    public final int  textureCoordinatesLocation;

    /**
     * Either location is -1 if the linked shader does not declare or use that name. GL ignores
     * uploads to -1.
     */
    public TextureCoordProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

        // Retrieve uniform locations for the shader program.
        textureUnitLocation = GLES20.glGetUniformLocation(programId, "u_TextureUnit");

        // Retrieve attribute locations for the shader program.
        textureCoordinatesLocation = GLES20.glGetAttribLocation(programId, "a_TextureCoordinates");
    }
}
