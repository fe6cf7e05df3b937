/*
 * Narrows a long to int, saturating at Integer.MAX_VALUE and Integer.MIN_VALUE instead of
 * wrapping.
 */
package com.midaza.geometry;

public class LongClamp {
    public LongClamp() {
    }

    public static int clampToInt(long value) {
        return value > Integer.MAX_VALUE?Integer.MAX_VALUE:(value < Integer.MIN_VALUE?Integer.MIN_VALUE:(int)value);
    }
}
