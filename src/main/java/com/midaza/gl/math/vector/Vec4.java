/*
 * Holds four floats in one array. getValues returns that array itself, and Matrix4.multiplyVec4
 * writes its result straight into it.
 */
package com.midaza.gl.math.vector;

import java.util.Arrays;

/**
 * 4D实数向量
 */
public class Vec4{

    private final float[] val = new float[4];

    /**
     * Every component starts at zero.
     */
    public Vec4(){};

    public Vec4(float x, float y , float z, float w){
        this.val[0] = x;
        this.val[1] = y;
        this.val[2] = z;
        this.val[3] = w;
    }

    public float getX() {return val[0];}

    public float getY() {return val[1];}

    public float getZ() {return val[2];}

    public float getW() {return val[3];}

    public float[] getValues(){return val;}

    @Override
    public String toString(){
        return "Vec4{" + "val=" + Arrays.toString(val)+"}";
    }


}
