/*
 * Wraps a 16-float column-major array handled by android.opengl.Matrix. translate, scale, rotate,
 * setRotation and setIdentity change the array in place and return this for chaining. multiply,
 * invert, transpose and inverseTranspose return new Matrix4 objects and leave this one unchanged.
 * setPerspective and setLookAt reset the array to identity before filling it.
 */
package com.midaza.gl.math;

import android.opengl.Matrix;
import android.os.Build;

import com.midaza.gl.math.vector.Vec3;
import com.midaza.gl.math.vector.Vec4;
import com.midaza.gl.utils.MatrixUtils;

public class Matrix4 {

    private final float[] values;

    public Matrix4() {
        values = new float[16];
        setIdentity();
    }

    public Matrix4(float[] values) {
        // Keeps the caller's array itself, so later writes on either side are shared.
        this.values = values;
    }

    public float[] getValues() {
        return values;
    }

    public Vec4 multiplyVec4(Vec4 vec){
        Vec4 result = new Vec4();
        // Computes this × vec into a fresh Vec4, leaving the argument unmodified.
        Matrix.multiplyMV(result.getValues(),0, values, 0, vec.getValues(),0);
        return result;
    }

    public Matrix4 setIdentity() {
        Matrix.setIdentityM(values, 0);
        return this;
    }

    public Matrix4 translate(float x, float y, float z) {
        Matrix.translateM(values, 0, x, y, z);
        return this;
    }

    public Matrix4 multiply(Matrix4 other) {
        return multiply(other.getValues());
    }

    public Matrix4 multiply(float[] matrix) {
        Matrix4 output = new Matrix4();
        // The result is this × matrix, so the argument's transform applies first to a vector
        // multiplied on the right.
        Matrix.multiplyMM(output.getValues(), 0, getValues(), 0, matrix, 0);
        return output;
    }

    public void setPerspective(float fovy, float aspect, float near, float far) {
        setIdentity();
        // Matrix.perspectiveM since API level 14
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Matrix.perspectiveM(values, 0, fovy, aspect, near, far);
        } else {
            MatrixUtils.setPerspectiveM(values, 0, fovy, aspect, near, far);
        }
    }

    public void setLookAt(Vec3 eye, Vec3 center, Vec3 up) {
        setIdentity();
        Matrix.setLookAtM(values, 0,
                eye.getX(), eye.getY(), eye.getZ(),
                center.getX(), center.getY(), center.getZ(),
                up.getX(), up.getY(), up.getZ());
    }

    public Matrix4 invert() {
        Matrix4 output = new Matrix4();
        Matrix.invertM(output.values, 0, getValues(), 0);
        return output;
    }

    public Matrix4 scale(float x, float y, float z) {
        Matrix.scaleM(values, 0, x, y, z);
        return this;
    }

    public Matrix4 setRotation(float angle, float x, float y, float z) {
        // setRotateM replaces the whole matrix, unlike rotate, which multiplies the existing one.
        Matrix.setRotateM(values, 0, angle, x, y, z);
        return this;
    }

    /**
     * This is the inverse-transpose, the usual matrix for transforming surface normals.
     */
    public Matrix4 inverseTranspose() {
        return invert().transpose();
    }

    public Matrix4 rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(values, 0, angle, x, y, z);
        return this;
    }

    public Matrix4 transpose() {
        float[] matrix = this.values;
        // The element at row r, column c lives at index c*4+r. For example, index 4 (row 0, column
        // 1) moves to index 1.
        float[] transpose = new float[] {
                matrix[0], matrix[4], matrix[8],  matrix[12],
                matrix[1], matrix[5], matrix[9],  matrix[13],
                matrix[2], matrix[6], matrix[10], matrix[14],
                matrix[3], matrix[7], matrix[11], matrix[15]
        };
        return new Matrix4(transpose);
    }

}
