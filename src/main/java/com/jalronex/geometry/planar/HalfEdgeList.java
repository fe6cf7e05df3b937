/*
 * Sorting is deferred. add only clears a flag, and the list is sorted by HalfEdge.compareTo the
 * next time iterator or getSortedList is called, so a batch of adds costs one sort.
 */
package com.jalronex.geometry.planar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A list of half-edges arranged in ascending order.
 */
public class HalfEdgeList
{
  protected List<HalfEdge> halfEdges = new ArrayList<HalfEdge>();


  private boolean sorted = false;

  private void ensureSorted() {
    if (! sorted) {
      Collections.sort(halfEdges);
      sorted = true;
    }
  }
  public Iterator<HalfEdge> iterator() {
    ensureSorted();
    return halfEdges.iterator();
  }
  public void add(HalfEdge half) {
    halfEdges.add(half);
    sorted = false;
  }
  public int size() {
    return halfEdges.size();
  }

  /**
   * Returns the backing list itself, after sorting it if needed.
   */
  public List<HalfEdge> getSortedList()
  {
    ensureSorted();
    return halfEdges;
  }

}
