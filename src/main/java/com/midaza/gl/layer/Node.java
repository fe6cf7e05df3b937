/*
 * Describes one indexed piece of geometry tied to the layer passed at construction, with an id
 * used for grouping, a level and a short index array. It also defines two value types: a
 * three-float vector and a face-corner triple of vertex, texture and normal indices.
 */
package com.midaza.gl.layer;

import java.util.Arrays;

public class Node {

    private String id;
    private int level;

    /**
     * Each short entry is signed, so the largest index it can hold is 32767.
     */
    private short[] indices;
    private Layer parent = null;

    public Node(Layer layer) {
        parent = layer;
    }

    public String getId() {
        return id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Keeps the caller's array reference.
     */
    public void setIndices(short[] indices) {
        this.indices = indices;
    }

    public static class Vec3 {
        public float[] values = new float[3];

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Vec3)) return false;

            Vec3 vec3 = (Vec3) o;

            return Arrays.equals(values, vec3.values);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(values);
        }
    }

    /**
     * Equality and hash use only vertexIndex, textureIndex and normalIndex. The index field is
     * ignored.
     */
    public static class Cell {
        public int vertexIndex;
        public int textureIndex;
        public int normalIndex;

        /**
         * Starts at -1. Because it is left out of equality, it can be set after the cell is used
         * as a hash key without breaking lookups.
         */
        public int index = -1;

        public Cell() {
        }

        /**
         * For example, vertexIndex 3, textureIndex 7, normalIndex 2 gives "3/7/2".
         */
        public String toKey() {
            return vertexIndex + "/" + textureIndex + "/" + normalIndex;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Cell)) return false;

            Cell cell = (Cell) o;

            if (vertexIndex != cell.vertexIndex) return false;
            if (textureIndex != cell.textureIndex) return false;
            return normalIndex == cell.normalIndex;
        }

        @Override
        public int hashCode() {
            // Combines the three indices with the multiplier 31; for 3/7/2 the hash is
            // (3*31+7)*31+2 = 3102.
            int result = vertexIndex;
            result = 31 * result + textureIndex;
            result = 31 * result + normalIndex;
            return result;
        }
    }
}
