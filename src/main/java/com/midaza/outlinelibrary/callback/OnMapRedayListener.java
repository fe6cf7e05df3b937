/*
 * Parameterless callback, a separate type from OnMapReadyCallBack, whose single method is
 * mapReday.
 */
package com.midaza.outlinelibrary.callback;

public interface OnMapRedayListener {
    void mapReday();
}
