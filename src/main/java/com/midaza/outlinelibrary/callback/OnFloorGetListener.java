/*
 * Single-method callback that hands a floor id string to the implementer.
 */
package com.midaza.outlinelibrary.callback;

public interface OnFloorGetListener {
    void floorGetListener(String floorId);
}
