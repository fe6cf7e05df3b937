/*
 * One callback for a successful route request and one for a failed one, carrying a
 * NavigateException.
 */
package com.midaza.gl.maps.listener;

import com.midaza.gl.navigation.exception.NavigateException;

public interface OnRouteRequestListener {
    void onRequestSucceed();

    void onRequestFailed(NavigateException exception);
}
