package com.midaza.gl.navigation.provider;

import android.content.Context;

import com.midaza.gl.data.CallBack;
import com.midaza.route.cost.RoutePlanner;

/**
 * Map-data provider for route planning.
 */

public interface MapDataProvider {
    /**
     * Load Map Data and init planner.
     *
     * @param context  context used to read local assets
     * @param callBack receives the initialized planner or the failure
     */
    void load(Context context, CallBack<RoutePlanner> callBack);
}
