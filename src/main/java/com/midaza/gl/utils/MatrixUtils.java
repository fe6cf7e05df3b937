/*
 * Holds a 4x4 identity matrix and writes a perspective projection for OpenGL clip space into 16
 * floats of an array, starting at offset. The array must hold at least offset + 16 elements.
 */
package com.midaza.gl.utils;

public class MatrixUtils {

    public static float[] IDENTITY_MATRIX = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public static void setPerspectiveM(float[] m, int offset, float fovy, float aspect, float zNear, float zFar) {
        // Column-major perspective projection matrix; fovy is in degrees.
        double radX = fovy * (Math.PI / 360.0d);
        float fx = 1.0f / (float) Math.tan(radX);
        float fy = fx;
        // With zNear 1 and zFar 10, nf = -1/9, so m[10] = 11·(-1/9) ≈ -1.222 and m[14] = 20·(-1/9)
        // ≈ -2.222.
        float nf = 1.0f / (zNear - zFar);

        m[offset + 0] = fy / aspect;
        m[offset + 1] = 0.0f;
        m[offset + 2] = 0.0f;
        m[offset + 3] = 0.0f;

        m[offset + 4] = 0.0f;
        m[offset + 5] = fy;
        m[offset + 6] = 0.0f;
        m[offset + 7] = 0.0f;

        m[offset + 8] = 0.0f;
        m[offset + 9] = 0.0f;
        m[offset + 10] = (zFar + zNear) * nf;
        // In column-major order, index 11 is column 2, row 3, so the output w becomes -z for the
        // perspective divide.
        m[offset + 11] = -1.0f;

        m[offset + 12] = 0.0f;
        m[offset + 13] = 0.0f;
        m[offset + 14] = 2.0f * zFar * zNear * nf;
        m[offset + 15] = 0.0f;
    }




}
