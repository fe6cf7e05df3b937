/*
 * Mutable vertex record holding a position, a texture rectangle (uMin, vMin, uMax, vMax), an RGB
 * colour, a pivot and an optional label. It is filled through constructors or through setters that
 * return this for chaining. Value-based equals and hashCode let VertexCollection merge identical
 * vertices into one index.
 */
package com.midaza.gl.vertex;

/**
 * 点的图元
 */

public class Vertex {

    //<editor-fold desc="Position">
    public float x;
    public float y;
    public float z;
    //</editor-fold>


    //<editor-fold desc="TextCoords">
    public float uMin;
    public float vMin;
    public float uMax;
    public float vMax;
    //</editor-fold>

    //<editor-fold desc="Color">
    public float red;
    public float green;
    public float blue;
    //</editor-fold>

    public float pivotX;
    /**
     * No constructor or setter writes the pivot; it stays 0 unless assigned directly, yet it still
     * counts in equality.
     */
    public float pivotY;

    /**
     * Every constructor leaves this at 1, so it never separates two vertices in equals.
     */
    public final float scale;
    /**
     * Takes part in equality and lets VertexCollection.setColorByName pick vertices by name; null
     * unless given to the labelled constructor.
     */
    public String label;

    public Vertex() {
        scale = 1.f;
    }

    public Vertex(float x, float y, float z, float uMin, float vMin, float uMax, float vMax, float red, float green, float blue) {
        scale = 1.f;
        this.x = x;
        this.y = y;
        this.z = z;
        this.uMin = uMin;
        this.vMin = vMin;
        this.uMax = uMax;
        this.vMax = vMax;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public Vertex(String label, float x, float y, float z, float uMin, float vMin, float uMax, float vMax, float red, float green, float blue) {
        // Delegates so scale and every value field are set in one place, then adds the label.
        this(x, y, z, uMin, vMin, uMax, vMax, red, green, blue);
        this.label = label;
    }


    /**
     * 设置此 Vertex 的坐标
     *
     * @param x x
     * @param y y
     * @param z z
     */
    public Vertex setPosition(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }


    /**
     * 设置此 Vertex 的纹理坐标
     *
     * @param uMin u min
     * @param vMin v min
     * @param uMax u max
     * @param vMax v max
     */
    public Vertex setTexCoords(float uMin, float vMin, float uMax, float vMax) {
        this.uMin = uMin;
        this.vMin = vMin;
        this.uMax = uMax;
        this.vMax = vMax;
        return this;
    }

    /**
     * 设置此 Vertex 的颜色
     *
     * @param red   red
     * @param green green
     * @param blue  blue
     */
    public Vertex setColor(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Vertex)) return false;

        Vertex vertex = (Vertex) o;

        // Float.compare, unlike ==, treats NaN as equal to NaN and -0.0 as different from 0.0;
        // every field, including pivot, scale and label, must match.
        return Float.compare(vertex.x, x) == 0 && Float.compare(vertex.y, y) == 0 &&
                Float.compare(vertex.z, z) == 0 &&
                Float.compare(scale, vertex.scale) == 0 &&
                Float.compare(vertex.uMin, uMin) == 0 && Float.compare(vertex.vMin, vMin) == 0 &&
                Float.compare(vertex.uMax, uMax) == 0 && Float.compare(vertex.vMax, vMax) == 0 &&
                Float.compare(vertex.pivotX, pivotX) == 0 && Float.compare(vertex.pivotY, pivotY) == 0 &&
                Float.compare(vertex.red, red) == 0 && Float.compare(vertex.green, green) == 0 && Float.compare(vertex.blue, blue) == 0 &&
                (label != null ? label.equals(vertex.label) : vertex.label == null);

    }

    @Override
    public int hashCode() {
        // Both zeros hash to 0 and other values to their bits, so vertices that equals accepts
        // always hash alike; each field folds in with the usual 31 multiplier.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
        result = 31 * result + (scale != +0.0f ? Float.floatToIntBits(scale) : 0);
        result = 31 * result + (uMin != +0.0f ? Float.floatToIntBits(uMin) : 0);
        result = 31 * result + (vMin != +0.0f ? Float.floatToIntBits(vMin) : 0);
        result = 31 * result + (uMax != +0.0f ? Float.floatToIntBits(uMax) : 0);
        result = 31 * result + (vMax != +0.0f ? Float.floatToIntBits(vMax) : 0);
        result = 31 * result + (pivotX != +0.0f ? Float.floatToIntBits(pivotX) : 0);
        result = 31 * result + (pivotY != +0.0f ? Float.floatToIntBits(pivotY) : 0);
        result = 31 * result + (red != +0.0f ? Float.floatToIntBits(red) : 0);
        result = 31 * result + (green != +0.0f ? Float.floatToIntBits(green) : 0);
        result = 31 * result + (blue != +0.0f ? Float.floatToIntBits(blue) : 0);
        result = 31 * result + (label != null ? label.hashCode() : 0);
        return result;
    }
}
