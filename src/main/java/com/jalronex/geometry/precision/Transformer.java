/*
 * Finds an offset per axis from the leading bits shared by every captured coordinate, then moves
 * geometry by that offset or by its negation. captureOffset must run before translate or
 * applyInverse, because both read offset.
 */
package com.jalronex.geometry.precision;

import com.jalronex.geometry.model.GeoJsonObject;
import com.jalronex.geometry.model.Vertex;
import com.jalronex.geometry.model.VertexVisitor;

/**
 * Shifts geometries by the bits their coordinates have in common,
 * and shifts them back.
 */
public class Transformer {
  private Vertex offset;
  /**
   * One accumulator lasts for the object's lifetime, so each captureOffset call keeps narrowing
   * the same running common value.
   */
  private PointAccumulator tracker = new PointAccumulator();

  public void captureOffset(GeoJsonObject geom)
  {
    geom.apply(tracker);
    offset = tracker.toPoint();
  }

  public GeoJsonObject applyInverse(GeoJsonObject geom)
  {
    // A zero offset returns the geometry untouched and skips geometryChanged.
    if (offset.x == 0.0 && offset.y == 0.0) return geom;
    Vertex neg = new Vertex(offset);
    neg.x = - neg.x;
    neg.y = - neg.y;
    geom.apply(new Translation(neg));
    geom.geometryChanged();
    return geom;
  }
  public void translate(GeoJsonObject geom) {
    geom.apply(new Translation(offset));
    geom.geometryChanged();
  }

  class Translation implements VertexVisitor {
    Vertex offset = null;

    public Translation(Vertex offset) {
      this.offset = offset;
    }

    @Override
    public void visit(Vertex p) {
      p.x += offset.x;
      p.y += offset.y;
    }
  }


  /**
   * Feeds x and y to separate trackers. If two values on one axis differ in exponent, that axis's
   * common value, and so that component of the offset, becomes 0.0.
   */
  class PointAccumulator implements VertexVisitor {
    private DoubleBitTracker xTracker = new DoubleBitTracker();
    private DoubleBitTracker yTracker = new DoubleBitTracker();

    public Vertex toPoint()
    {
      return new Vertex(xTracker.getValue(), yTracker.getValue());
    }

    @Override
    public void visit(Vertex p) {
      xTracker.setValue(p.x);
      yTracker.setValue(p.y);
    }
  }
}
