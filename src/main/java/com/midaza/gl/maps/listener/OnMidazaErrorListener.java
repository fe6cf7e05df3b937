/*
 * DEFAULT is an interface constant, so one shared instance is always available. It logs under the
 * tag "Midaza" together with the exception's stack trace.
 */
package com.midaza.gl.maps.listener;

import android.util.Log;

/**
 * Told when map data could not be loaded.
 */
public interface OnMidazaErrorListener {

    /**
     * Only logs the failure.
     */
    OnMidazaErrorListener DEFAULT = new OnMidazaErrorListener() {
        @Override
        public void onRequestMapDataFailure(Exception e) {
            Log.e("Midaza", "map data request failed", e);
        }
    };

    void onRequestMapDataFailure(Exception e);
}
