/*
 * Holds a shared boxed Long zero constant.
 */
package com.midaza.geometry;

public final class ZeroLong {
    public static final Long ZERO = 0l;
}
