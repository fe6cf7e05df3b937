/* Stand-in for com.amap.api.maps.model.Marker (see com.amap.api.maps.MapView). */
package com.amap.api.maps.model;

/**
 * Position and icon stay fixed once built; AMap's Marker can be moved with setPosition and taken
 * off the map with remove.
 */
public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object object;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
