/*
 * Holds five separate float arrays for one mesh (positions, normals, colors, texture coordinates
 * and tangents) through plain setters and getters. Arrays are stored and returned as given, so
 * caller and holder share them and changes on either side show through; unset arrays stay null.
 */
package com.midaza.gl.render.data;

public class VertexArrays {
    private float[] vertices;
    private float[] normals;
    private float[] colors;
    private float[] texCoords;
    private float[] tangents;

    public void setVertices(float[] vertices) {
        this.vertices = vertices;
    }

    public float[] getVertices() {
        return vertices;
    }

    public void setNormals(float[] normals) {
        this.normals = normals;
    }

    public float[] getNormals() {
        return normals;
    }

    public void setColors(float[] colors) {
        this.colors = colors;
    }

    public float[] getColors() {
        return colors;
    }

    public void setTexCoords(float[] texCoords) {
        this.texCoords = texCoords;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    public void setTangents(float[] tangents) {
        this.tangents = tangents;
    }

    public float[] getTangents() {
        return tangents;
    }
}
