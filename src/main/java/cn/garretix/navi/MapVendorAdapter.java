/*
 * Relays route plans, navigation info and status changes to the listener field; each notify method
 * calls the matching NaviEventListener callback, so listener must be assigned before any call.
 */
package cn.garretix.navi;

import java.util.ArrayList;

public class MapVendorAdapter {


    protected NaviEventListener listener;
    public void notifyRouteSetChanged(ArrayList list, int terminalType) {
        assert listener!= null;
        listener.onRoutePlanned(list,terminalType);
    }
    public void notifyNaviInfoChanged(NaviInfo naviInfo) {
        assert listener!= null;
        listener.onNaviInfoUpdated(naviInfo);
    }
    public void notifyNaviStatusChanged(NaviStatus status) {
        assert listener!= null;
        listener.onNaviStatusUpdated(status);
    }


    public static final String TAG = "MapVendorAdapter";

}
