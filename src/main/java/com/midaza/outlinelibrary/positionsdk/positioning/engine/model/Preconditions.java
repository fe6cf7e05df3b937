/*
 * Static guards that throw NullPointerException for a null value, or IllegalArgumentException with
 * String.valueOf(errorMessage) when a condition is false.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.engine.model;

public class Preconditions {

    public static <T> T requireNonNull(T t) {
        if (t == null) {
            throw new NullPointerException();
        }

        return t;
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }
}
