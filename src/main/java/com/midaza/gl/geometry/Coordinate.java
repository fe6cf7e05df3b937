/*
 * A mutable value type. Its equality and hash cover all three axes and compare doubles bit-wise,
 * through Double.compare and doubleToLongBits. toJTSCoordinate hands x and y to JTS.
 */
package com.midaza.gl.geometry;


/**
 * A map coordinate (x, y, z) in the engine's world units.
 */
public class Coordinate {
    public double x;
    public double y;
    public double z;

    /**
     * Leaves x, y and z at 0.
     */
    public Coordinate() {
    }

    /**
     * z stays 0.
     */
    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Coordinate(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies all three fields, so later changes to other do not reach this one.
     */
    public Coordinate(Coordinate other) {
        this(other.x, other.y, other.z);
    }

    /**
     * Only x and y are passed; the JTS two-argument constructor leaves z as NaN, so the height is
     * dropped.
     */
    public org.locationtech.jts.geom.Coordinate toJTSCoordinate() {
        return new org.locationtech.jts.geom.Coordinate(x, y);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coordinate)) return false;
        Coordinate that = (Coordinate) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to −0.0.
        return Double.compare(that.x, x) == 0
                && Double.compare(that.y, y) == 0
                && Double.compare(that.z, z) == 0;
    }

    @Override
    public int hashCode() {
        // Folds the 64 bits of each axis into 32, the same way Double.hashCode does. The hash
        // matches equals, so equal coordinates hash alike.
        long bits = Double.doubleToLongBits(x);
        int result = (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(y);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(z);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "Coordinate{x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
