/*
 * Unchecked exception GeometrySplitter throws for a pairing of geometry types it cannot split.
 */
package com.midaza.geometry;

public class GeometryException extends RuntimeException {
    public GeometryException() {
    }

    public GeometryException(String message) {
        super(message);
    }
}
