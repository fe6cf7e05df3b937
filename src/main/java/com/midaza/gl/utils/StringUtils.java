/*
 * isEqual holds the logic, and equals and equal only delegate to it, so all three always agree.
 */
package com.midaza.gl.utils;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * isEmpty accepts any CharSequence and isNullOrEmpty only a String; both count whitespace as
     * content.
     */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Two nulls are equal, but a null and any string, even an empty one, are not.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean equal(String a, String b) {
        return isEqual(a, b);
    }

    /**
     * null stays null; anything else is its toString().
     */
    public static String valueOf(Object o) {
        return o == null ? null : o.toString();
    }
}
