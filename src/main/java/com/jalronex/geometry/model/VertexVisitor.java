/*
 * The callback type that GeoJsonObject.apply calls once per vertex.
 */
package com.jalronex.geometry.model;

/**
 * Visits each vertex of a geometry; it may change the vertex in place.
 */
public interface VertexVisitor {
  void visit(Vertex vertex);
}
