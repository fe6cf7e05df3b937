/*
 * Base wrapper that compiles and links a vertex and fragment shader into one GL program and caches
 * the locations of the position, color and normal attributes and the opacity uniform. Subclasses
 * look up their own locations from programId after this constructor runs.
 */
package com.midaza.gl.shader;

import android.opengl.GLES20;

import com.midaza.gl.utils.ShaderUtils;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class ShaderProgram {
    public final int programId;

    public final int positionLocation;
    public final int colorLocation;
    public final int normalLocation;

    public final int opacityLocation;

    private float lastOpacity = 1f;
    private AtomicBoolean opacityInitialized = new AtomicBoolean(false);

    public ShaderProgram(String vertexShaderSource,
                             String fragmentShaderSource) {
        // Compile the shaders and link the program.
        programId = ShaderUtils.createProgramFromSource(
                vertexShaderSource,
                fragmentShaderSource);

        positionLocation = GLES20.glGetAttribLocation(programId, "a_Position");
        colorLocation = GLES20.glGetAttribLocation(programId, "a_Color");
        normalLocation = GLES20.glGetAttribLocation(programId, "a_Normal");

        opacityLocation = GLES20.glGetUniformLocation(programId, "u_Opacity");
    }

    public void useProgram() {
        GLES20.glUseProgram(programId);
    }

    /**
     * compareAndSet makes the first call always upload, even 1f, which already matches
     * lastOpacity; later calls upload only on change, e.g. 1f, 1f, 0.5f sends the first and third.
     */
    public void setOpacity(float opacity) {
        // Pass the opacity to the shader the first time or when it changes
        if (opacityInitialized
                .compareAndSet(false, true)
                || lastOpacity != opacity) {

            GLES20.glUniform1f(opacityLocation, opacity);
            lastOpacity = opacity;
        }
    }

    public void deleteProgram() {
        if (programId != 0)
            GLES20.glDeleteProgram(programId);
    }
}
