/*
 * Callback with no arguments; calling it is the only signal it carries.
 */
package com.midaza.outlinelibrary.callback;

public interface OnFloorViewGetListener {
    void floorViewGetListener();
}
