/*
 * A mutable planar point. Its order, equality and hash all come from x and then y.
 */
package com.jalronex.geometry.model;

/**
 * A point in the plane. Vertices order by x, then by y, so they can key a sorted map.
 */
public class Vertex implements Comparable<Vertex> {
  public double x;
  public double y;

  public Vertex(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public Vertex(Vertex other) {
    this(other.x, other.y);
  }

  @Override
  public int compareTo(Vertex other) {
    // Double.compare puts −0.0 before 0.0 and treats NaN as equal to NaN. Equality follows the
    // same rules.
    int byX = Double.compare(x, other.x);
    return byX != 0 ? byX : Double.compare(y, other.y);
  }

  @Override
  public boolean equals(Object o) {
    // Equal exactly when compareTo gives 0, so sorted and hashed collections agree.
    return o instanceof Vertex && compareTo((Vertex) o) == 0;
  }

  @Override
  public int hashCode() {
    // Double.hashCode follows the same rules as Double.compare, so equal vertices hash alike.
    // Changing x or y while a vertex keys a map breaks its lookup.
    return Double.hashCode(x) * 31 + Double.hashCode(y);
  }

  @Override
  public String toString() {
    return "(" + x + ", " + y + ")";
  }
}
