/*
 * Callback that receives a LocationBean when the current location is delivered.
 */
package com.midaza.outlinelibrary.callback;

import com.midaza.outlinelibrary.bean.LocationBean;

public interface CurrentLocationGetListener {
    void onCurrentLocationGetListener(LocationBean lb);
}
