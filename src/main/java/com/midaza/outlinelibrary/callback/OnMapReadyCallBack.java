/*
 * Parameterless readiness callback; DEFAULT is an implementation that does nothing.
 */
package com.midaza.outlinelibrary.callback;

public interface OnMapReadyCallBack {
    OnMapReadyCallBack DEFAULT = new OnMapReadyCallBack() {
        @Override public void onMapReady() {

        }
    };
    void onMapReady();

}
