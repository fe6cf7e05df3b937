/*
 * A geometry keeps the exact array it was given, not a copy, so a visitor's changes reach the
 * caller's vertices. apply walks them in array order.
 */
package com.jalronex.geometry.model;

/**
 * A geometry given by its vertices.
 */
public class GeoJsonObject {
  private final Vertex[] vertices;

  public GeoJsonObject(Vertex... vertices) {
    this.vertices = vertices;
  }

  /**
   * Hands every vertex to the visitor, in order.
   */
  public void apply(VertexVisitor visitor) {
    for (Vertex vertex : vertices) {
      visitor.visit(vertex);
    }
  }

  /**
   * Called after the vertices were changed in place; this geometry keeps nothing derived from them.
   */
  public void geometryChanged() {
  }
}
