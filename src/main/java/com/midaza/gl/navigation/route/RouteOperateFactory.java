/*
 * Picks a route source for the navigation mode: Local wraps an A* provider built from path in a
 * LocalRouteOperate, and every other mode gets an OnlineRouteRequester.
 */
package com.midaza.gl.navigation.route;

import android.content.Context;

import com.midaza.gl.navigation.INavigateManager;
import com.midaza.gl.navigation.provider.AStarProvider;

public class RouteOperateFactory {


    public static RouteOperate create(Context context, String path, INavigateManager.NavigateMode mode) {
        switch (mode) {
            case Local:
                AStarProvider provider = new com.midaza.gl.navigation.provider.AStarProvider(path);
                return new LocalRouteOperate(context, provider);
            // context and path are not used for online requests.
            default:
                return new OnlineRouteRequester();
        }
    }

}
