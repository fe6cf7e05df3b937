/*
 * Parameterless callback; invoking sucess is its only signal.
 */
package com.midaza.outlinelibrary.listerer;

public interface MapLayoutReadyListener {
    void sucess();
}
