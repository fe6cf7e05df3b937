package com.midaza.gl.math.vector;

public class Vec2 {

    private float x;
    private float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float dot(Vec2 v1, Vec2 v2){
        return v1.x*v2.x+v1.y*v2.y;
    }

    /**
     * Returns a normalized copy, leaving the given vector unchanged.
     *
     */
    public static Vec2 normalize(Vec2 v){
        // A zero-length vector gives NaN components.
        float norm = (float) (1. / v.length());
        return new Vec2(v.x * norm, v.y * norm);
    }

    /**
     * method to get angle of two vectors
     *
     */
    public static double angle(Vec2 v1, Vec2 v2) {
        return Math.acos(dot(v1, v2) / (v1.length() * v2.length()));
    }

    /**
     * create normal of a given vector
     *
     */
    public static Vec2 perpendicular(Vec2 v) {
        // Rotates 90° clockwise: (1,0) becomes (0,-1).
        return new Vec2(v.y, -v.x);
    }

    /**
     * method to angle of two vectors (in degrees)
     *
     */
    public static double angleDegrees(Vec2 v1, Vec2 v2) {
        return Math.toDegrees(angle(v1, v2));
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Vec2(){}

    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * Compass bearing, clockwise from +y, in [0,360). (0,1) gives 0, (1,0) gives 90, and (-1,0)
     * gives 270.
     */
    public double bearing() {
        double bearing = Math.toDegrees(Math.atan2(y, x));
        bearing = bearing < 0 ? bearing + 360 : bearing;
        bearing = 90 - bearing;
        return bearing < 0 ? bearing + 360 : bearing;
    }
}
