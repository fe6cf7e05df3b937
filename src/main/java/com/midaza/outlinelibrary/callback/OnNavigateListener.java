/*
 * Callback for the end of navigation with a message, a boolean flag and a map point array; DEFAULT
 * does nothing.
 */
package com.midaza.outlinelibrary.callback;

@SuppressWarnings("unused")
public interface OnNavigateListener {
    OnNavigateListener DEFAULT = new OnNavigateListener() {
        @Override public void onNavigateEnd(String message, boolean isNavigate, double[] mapPoint) {

        }
    };
    void onNavigateEnd(String message, boolean isNavigate, double[] mapPoint);
}
