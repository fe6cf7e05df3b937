/*
 * Starts positioning and loads the data set chosen by a building selector. The selector is kept in
 * a static field, which Utils.parseStoreIdByBdId later reads to pick a floor suffix. Only
 * selectors 0 and 1 switch data; any other value skips changeData but still sends the three data
 * requests. Logging is switched on last.
 */
package com.midaza.outlinelibrary.utils;

import android.content.Context;

import com.midaza.outlinelibrary.location.PositioningManager;
import com.midaza.outlinelibrary.positionsdk.positioning.MidazaPositioning;

/**
 * 初始化定位
 */

public class PostionInit {
    public static int type;
    public static final String TAG = "PostionInit";

    /**
     * type 决定加载哪一个建筑的定位数据
     */
    public static void init(Context context, int type) {
        //初始化定位sdk
        PositioningManager.getInstance().resumePositioning(context);
        PositioningManager.getInstance().restartScan();
        PositioningManager.getInstance().setPositioningMode(2);
        PositioningManager.getInstance().start(context);
        PostionInit.type = type;
        switch (type) {
            case 0:
                MidazaPositioning.get().changeData(context, "06EG02");
                break;

            case 1:
                MidazaPositioning.get().changeData(context, "05NU02");
                break;
        }
        MidazaPositioning.get().requestBeansByFloors();
        MidazaPositioning.get().requestPointsBybdId();
        MidazaPositioning.get().requestFloors();

        PLog.openLog();

    }

}
