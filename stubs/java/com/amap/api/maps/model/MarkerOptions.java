/*
 * Stand-in for com.amap.api.maps.model.MarkerOptions (see com.amap.api.maps.MapView). The stand-in
 * map neither animates icons nor drags markers, so period and draggable change nothing.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions period(int frames) {
        return this;
    }

    public MarkerOptions draggable(boolean canDrag) {
        return this;
    }
}
