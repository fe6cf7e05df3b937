/*
 * Euclidean length via hypot: (3, 4) gives 5, and (1, 1) gives 1.
 */
package com.jalronex.geometry.measure;

public class Geometry {
  /**
   * The length of the vector (dx, dy), rounded to a whole unit.
   */
  public static int length(double dx, double dy) {
    return (int) Math.round(Math.hypot(dx, dy));
  }
}
