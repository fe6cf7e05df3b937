/*
 * A directed edge from an origin site to a destination point, belonging to a cell and chained to a
 * next edge; Cell.link fills in cell and next. Length and angle are computed once from the two
 * points in the constructor, so moving either point later does not update them.
 */
package com.jalronex.geometry.planar;

import com.jalronex.geometry.algorithm.Ordering;
import com.jalronex.geometry.model.Vertex;
import com.jalronex.geometry.measure.Geometry;

public class HalfEdge
    extends Flagged
    implements Comparable{

  protected Site origin;
  protected Site destination;
  protected Vertex originPoint;
  protected Vertex destinationPoint;
  protected boolean border;
  protected int length;
  protected double angle;
  protected Cell cell;
  protected HalfEdge next = null;



  public HalfEdge(Site originSite, Site destSite, Vertex destPoint, boolean isBorder)
  {
    this.origin = originSite;
    this.destination = destSite;
    border = isBorder;
    originPoint = originSite.getPoint();
    destinationPoint = destPoint;

    // cache derived values
    double dx = destinationPoint.x - originPoint.x;
    double dy = destinationPoint.y - originPoint.y;
    // length is an int field, so compareOrder compares the integer value that Geometry.length
    // returns.
    length = Geometry.length(dx, dy);
    angle = Math.atan2(dy, dx);

  }

  public void setNext(HalfEdge next)
  {
    this.next = next;
  }

  public void setCell(Cell cell) {
    this.cell = cell;
  }

  /**
   * Sorts shorter edges first. Only when lengths are equal does Ordering.compareAngle decide,
   * using the other edge's origin and destination and this edge's destination.
   */
  public int compareOrder(HalfEdge he)
  {
    // order HalfEdges by length, then by orientation
    if (this.length > he.length) return 1;
    if (this.length < he.length) return -1;
    // lengths are same, so compare angles
    return Ordering.compareAngle(he.originPoint, he.destinationPoint, this.destinationPoint);
  }

  // implement Comparable interface

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException for an argument that is not a HalfEdge.
    return compareOrder((HalfEdge) o);
  }


  public Cell getCell() { return cell; }
  public boolean isBorder() {  return border; }
  public Site getOrigin() { return origin; }
  public Site getDestination() { return destination; }
  public HalfEdge getNext() { return next; }

}
