/*
 * Links two half-edges into a cell whose next pointers point at each other, and adds each edge to
 * its origin site. getEdge works only after link has run.
 */
package com.jalronex.geometry.planar;

public class Cell
    extends Flagged
{
  protected HalfEdge[] edges;

  public Cell()
  {
  }


  public HalfEdge getEdge(int i)
  {
    return edges[i];
  }

  public void link(HalfEdge i, HalfEdge j) {
    edges = new HalfEdge[] { i, j };
    i.setCell(this);
    j.setCell(this);
    i.setNext(j);
    j.setNext(i);
    i.getOrigin().addEdge(i);
    j.getOrigin().addEdge(j);
  }

}
