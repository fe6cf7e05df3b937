/* Stand-in for com.amap.api.maps.model.BitmapDescriptorFactory (see com.amap.api.maps.MapView). */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Makes descriptors only from a Bitmap; AMap's factory also has fromResource and defaultMarker.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
