/*
 * A site wraps a point and the half-edges that start at it. Cell.link adds each edge to its origin
 * site, and getEdgeCount reports how many edges were added.
 */
package com.jalronex.geometry.planar;

import com.jalronex.geometry.model.Vertex;

public class Site
    extends Flagged
{
  protected Vertex point;
  protected HalfEdgeList edges;

  public Site(Vertex pt)
  {
    this(pt, new HalfEdgeList());
  }

  public Site(Vertex pt, HalfEdgeList edges)
  {
    this.point = pt;
    this.edges = edges;
  }

  public Vertex getPoint() { return point; }

  public void addEdge(HalfEdge e) {  edges.add(e); }
  public HalfEdgeList getEdges() { return edges; }
  public int getEdgeCount() { return edges.size(); }

}
