/*
 * Base for node containers. It holds a transform array, an axis-aligned bounding box grown point
 * by point, and a material library, while each subclass decides how add stores nodes.
 */
package com.midaza.gl.layer;

public abstract class Layer {

    protected float[] matrix;
    protected final Bounds bounds = new Bounds();
    protected MaterialLibrary library;

    public Layer() {
    }

    public MaterialLibrary getLibrary() {
        return library;
    }

    public void setLibrary(MaterialLibrary library) {
        this.library = library;
    }

    /**
     * Widens each axis on its own, and the Bounds fields start at 0, so unless they are set
     * elsewhere the box includes the origin. For example, the points (2,-1,5) and then (-3,4,1)
     * give x -3..2, y -1..4 and z 0..5.
     */
    public void expandBounds(float x, float y, float z) {
        if (x < bounds.minX) {
            bounds.minX = x;
        }

        if (x > bounds.maxX) {
            bounds.maxX = x;
        }

        if (y < bounds.minY) {
            bounds.minY = y;
        }

        if (y > bounds.maxY) {
            bounds.maxY = y;
        }

        if (z < bounds.minZ) {
            bounds.minZ = z;
        }

        if (z > bounds.maxZ) {
            bounds.maxZ = z;
        }
    }

    public static final class Bounds {
        public float minX;
        public float maxX;
        public float minY;
        public float maxY;
        public float minZ;
        public float maxZ;

        public Bounds() {
        }
    }

    public abstract void add(Node node);

    /**
     * Stores the caller's array reference as given.
     */
    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }
}
