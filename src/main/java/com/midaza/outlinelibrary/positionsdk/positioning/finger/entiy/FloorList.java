/*
 * Wraps a list of FingerFloor entries; the list is null until setFloors is called.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

import java.util.List;

public class FloorList {

    private List<FingerFloor> floors;


    public List<FingerFloor> getFloors() {
        return floors;
    }

    public void setFloors(List<FingerFloor> floors) {
        this.floors = floors;
    }
}
