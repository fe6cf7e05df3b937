/*
 * Holds a map from integer keys to name strings; the map is null until setNames runs.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

import java.util.HashMap;

public class FloorNames {

    private HashMap<Integer, String> names;

    public HashMap<Integer, String> getNames() {
        return names;
    }

    public void setNames(HashMap<Integer, String> names) {
        this.names = names;
    }
}
