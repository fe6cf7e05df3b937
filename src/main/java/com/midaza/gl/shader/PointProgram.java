/*
 * Lighting program that also looks up a point size uniform, a point flag uniform and a per-vertex
 * color attribute.
 */
package com.midaza.gl.shader;

import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicBoolean;

public class PointProgram extends LightingProgram {
    // Uniform locations
    protected final int pointSizeLocation;

    protected final int isPointLocation;

    // Attribute locations
    public final int colorAttributeLocation;

    // Last point size
    private float lastPointSize = -1;

    private AtomicBoolean initialized = new AtomicBoolean(false);

    public PointProgram(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);

        // This looks up the same a_Color attribute as the inherited colorLocation, so both fields
        // hold the same value.
        colorAttributeLocation = GLES20.glGetAttribLocation(programId, "a_Color");
        pointSizeLocation = GLES20.glGetUniformLocation(programId, "u_PointSize");

        isPointLocation = GLES20.glGetUniformLocation(programId, "u_IsPoint");
    }

}
