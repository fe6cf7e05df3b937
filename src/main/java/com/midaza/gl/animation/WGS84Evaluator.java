/*
 * Interpolates x and y linearly between two Coordinates for Android animators, writing every
 * result into one shared instance.
 */
package com.midaza.gl.animation;

import android.animation.TypeEvaluator;

import com.midaza.gl.geometry.Coordinate;

public class WGS84Evaluator implements TypeEvaluator<Coordinate> {

    private static final String TAG = "WGS84Evaluator";

    private Coordinate coordinate = new Coordinate();

    @Override
    public Coordinate evaluate(float v, Coordinate coordinate, Coordinate t1) {

        // Example: v = 0.5 with x going from 10 to 20 gives 10 + 10 × 0.5 = 15.
        this.coordinate.x = coordinate.x + (t1.x - coordinate.x) * v;
        this.coordinate.y = coordinate.y + (t1.y - coordinate.y) * v;
        return this.coordinate;
    }
}
