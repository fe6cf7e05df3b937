/*
 * Exercises a planar diagram and two precision helpers. A test subclass builds sites and two-edge
 * cells through the diagram's protected add methods. The test then checks lookup by point,
 * grouping by edge count, cell cycles, edge order by length and site iteration order. Transformer
 * must strip a common offset from coordinates in place and restore it exactly. DoubleBitTracker
 * must keep only the bits its values share.
 */
package com.jalronex.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalronex.geometry.model.GeoJsonObject;
import com.jalronex.geometry.model.Vertex;
import com.jalronex.geometry.planar.Cell;
import com.jalronex.geometry.planar.Diagram;
import com.jalronex.geometry.planar.HalfEdge;
import com.jalronex.geometry.planar.Site;
import com.jalronex.geometry.precision.DoubleBitTracker;
import com.jalronex.geometry.precision.Transformer;
import java.util.List;
import org.junit.Test;

public class PlanarAndPrecisionTest {

  /** A diagram filled through its protected add methods, as a subclass does. */
  static class Graph extends Diagram {
    Site site(double x, double y) {
      Site s = new Site(new Vertex(x, y));
      addSite(s);
      return s;
    }

    /**
     * Each cell is one pair of opposite half-edges, a to b then b to a, each ending at its
     * destination's point. Link order makes edge 0 the a-to-b edge.
     */
    Cell connect(Site a, Site b) {
      Cell c = new Cell();
      c.link(new HalfEdge(a, b, b.getPoint(), false), new HalfEdge(b, a, a.getPoint(), false));
      addCell(c);
      return c;
    }
  }

  @Test
  public void diagramKeepsSitesEdgesAndCells() {
    Graph g = new Graph();
    Site a = g.site(0, 0);
    Site far = g.site(10, 0);
    Site near = g.site(0, 3);
    Cell c1 = g.connect(a, far);
    g.connect(a, near);

    assertSame(a, g.getSite(new Vertex(0, 0)));
    // a is the end of two edges; far and near are each the end of one.
    assertEquals(List.of(a), g.getSitesByEdgeCount(2));
    assertEquals(2, g.getSitesByEdgeCount(1).size());
    // the two edges of a cell form a cycle and know their cell
    assertSame(c1.getEdge(1), c1.getEdge(0).getNext());
    assertSame(c1, c1.getEdge(1).getCell());
    // the edges leaving a site come out shortest first
    List<HalfEdge> fromA = a.getEdges().getSortedList();
    // near is 3 from a and far is 10, so near's edge sorts first.
    assertSame(near, fromA.get(0).getDestination());
    assertSame(far, fromA.get(1).getDestination());
    // sites iterate in point order
    assertSame(a, g.siteIterator().next());
  }

  @Test
  public void commonBitsAreRemovedAndRestored() {
    Vertex p = new Vertex(1000.5, 2000.25);
    Vertex q = new Vertex(1000.75, 2000.5);
    GeoJsonObject geom = new GeoJsonObject(p, q);
    Transformer t = new Transformer();
    // The vertices are changed in place, which is why p and q are read directly after each call.
    t.captureOffset(geom);
    t.applyInverse(geom);
    // what is left is small, and the shift is the same for both points
    assertTrue(Math.abs(p.x) < 1 && Math.abs(p.y) < 1);
    // Removing the same offset from both points keeps their spacing exact; 0.25 is representable,
    // so a tolerance of 0 works.
    assertEquals(0.25, q.x - p.x, 0);
    assertEquals(0.25, q.y - p.y, 0);
    // translate adds the captured offset back, returning the original values exactly.
    t.translate(geom);
    assertEquals(1000.5, p.x, 0);
    assertEquals(2000.5, q.y, 0);
  }

  @Test
  public void bitTrackerRules() {
    DoubleBitTracker same = new DoubleBitTracker();
    same.setValue(12.5);
    same.setValue(12.75);
    // 12.5 is binary 1100.1 and 12.75 is 1100.11; their common leading bits give 1100.1, which is
    // 12.5.
    assertEquals(12.5, same.getValue(), 0);
    DoubleBitTracker opposite = new DoubleBitTracker();
    opposite.setValue(3.0);
    opposite.setValue(-3.0);
    // 3.0 and -3.0 differ in the sign bit, so nothing is common and the value is 0.0.
    assertEquals(0.0, opposite.getValue(), 0);
    // Two equal values give a prefix length of 52, not 64.
    assertEquals(52, DoubleBitTracker.commonPrefixLength(7L, 7L));
    // Masking with 3 clears the low three bits: 1111 becomes 1000.
    assertEquals(0b1000L, DoubleBitTracker.maskBits(0b1111L, 3));
  }
}
