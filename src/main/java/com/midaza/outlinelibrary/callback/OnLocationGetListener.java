/*
 * Callback receiving a LocationBean; it has the same shape as CurrentLocationGetListener but is a
 * separate type.
 */
package com.midaza.outlinelibrary.callback;

import com.midaza.outlinelibrary.bean.LocationBean;

public interface OnLocationGetListener {
    void locationGetListener(LocationBean lb);
}
