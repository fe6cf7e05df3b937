/*
 * Orientation test: the sign of the 2D cross product of (p1 - p0) and (q - p0).
 */
package com.jalronex.geometry.algorithm;

import com.jalronex.geometry.model.Vertex;

public class Ordering {
  /**
   * Which side of the directed line p0 -> p1 the point q lies on: 1 to the left, -1 to the right,
   * 0 on the line.
   */
  public static int compareAngle(Vertex p0, Vertex p1, Vertex q) {
    double cross = (p1.x - p0.x) * (q.y - p0.y) - (p1.y - p0.y) * (q.x - p0.x);
    // For example, p0 (0,0), p1 (1,0), q (0,1) gives 1·1 − 0·0 = 1, so q is to the left.
    return cross > 0 ? 1 : cross < 0 ? -1 : 0;
  }
}
