package com.a.a.b;

import org.locationtech.jts.geom.Coordinate;

/**
 * Stand-in for the obfuscated JTS Coordinate (org.locationtech.jts.geom.Coordinate): fields a, b, c
 * are x, y, z (z NaN unless given); equals/hashCode compare x and y only, as JTS does.
 */
public class a_2 {

    public double a;
    public double b;
    public double c = Double.NaN;

    public a_2(double x, double y) {
        this.a = x;
        this.b = y;
    }

    public a_2(double x, double y, double z) {
        this.a = x;
        this.b = y;
        this.c = z;
    }

    /** equals2D */
    public boolean a(a_2 other) {
        return a == other.a && b == other.b;
    }

    /** distance */
    public double b(a_2 other) {
        return unwrap().distance(other.unwrap());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a_2 && a((a_2) other);
    }

    @Override
    public int hashCode() {
        return unwrap().hashCode();
    }

    @Override
    public String toString() {
        return "(" + a + ", " + b + ", " + c + ")";
    }

    /** Hand-over to JTS. */
    public Coordinate unwrap() {
        return new Coordinate(a, b, c);
    }

    /** Hand-over from JTS. */
    public static a_2 wrap(Coordinate coordinate) {
        return coordinate == null ? null : new a_2(coordinate.x, coordinate.y, coordinate.getZ());
    }

    public static a_2[] wrap(Coordinate[] coordinates) {
        if (coordinates == null) return null;
        a_2[] result = new a_2[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            result[i] = wrap(coordinates[i]);
        }
        return result;
    }

    public static Coordinate[] unwrap(a_2[] coordinates) {
        if (coordinates == null) return null;
        Coordinate[] result = new Coordinate[coordinates.length];
        for (int i = 0; i < coordinates.length; i++) {
            result[i] = coordinates[i].unwrap();
        }
        return result;
    }
}
