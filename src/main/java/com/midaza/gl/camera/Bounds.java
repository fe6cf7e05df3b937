/*
 * Holds a rectangle as two corners and checks their order. It is valid when both corners are set,
 * the left x is below the right x and the top y is above the bottom y, so y grows upward. For
 * example, (0,10) to (5,2) is valid.
 */
package com.midaza.gl.camera;

import com.midaza.gl.geometry.Coordinate;

public class Bounds {
    private Coordinate topLeft = null;
    private Coordinate bottomRight = null;

    public Bounds(Coordinate topLeft, Coordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public Coordinate getTopLeft() {
        return topLeft;
    }

    public Coordinate getBottomRight() {
        return bottomRight;
    }

    public boolean isValid() {
        if (topLeft == null || bottomRight == null) {
            return false;
        }

        if (topLeft.x >= bottomRight.x) {
            return false;
        }

        if (topLeft.y <= bottomRight.y) {
            return false;
        }

        return true;
    }
}
