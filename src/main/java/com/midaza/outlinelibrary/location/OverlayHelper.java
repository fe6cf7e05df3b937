/*
 * Adds and removes overlay cells on the MapView given at construction, skipping null or empty
 * argument arrays, and tests code strings by prefix.
 */
package com.midaza.outlinelibrary.location;

import com.midaza.gl.overlay.OverlayCell;
import com.midaza.gl.view.MapView;

public class OverlayHelper {

    private MapView mapView;

    public OverlayHelper(MapView mapView) {

        this.mapView = mapView;

    }

    public void addOverlays(OverlayCell... overlayCells) {

        if (overlayCells != null && overlayCells.length > 0) {

            for (OverlayCell cell : overlayCells) {

                mapView.addOverlay(cell);

            }

        }
    }

    public void removeOverlays(OverlayCell... overlayCells) {

        if (overlayCells != null && overlayCells.length > 0) {

            for (OverlayCell cell : overlayCells) {

                mapView.removeOverlay(cell);

            }
        }
    }

    /**
     * True only for non-empty codes starting with "40", "2" or "02": "4012" and "2100" pass, while
     * "4112" and null fail.
     */
    public static boolean isValidCode(String code) {
        return !(code == null || code.isEmpty() ||
                !(code.startsWith("40") || code.startsWith("2") || code.startsWith("02")));
    }


}
