/*
 * Lists the kinds of event that can be sent through the shared observable, each carrying a fixed
 * integer id from -2 to 14 that getId exposes.
 */
package navigation.easyar.cn.arnavigationapp_android.common.observer;

public enum ObservEnum {
    OBSERVABLE_TEST(-2), //测试用
    SYNC_GARRETIX_NAVI(-1), //同步导航
    GARRETIX_TRACK_START(0), //开始track
    A_Map_BeFound(1),
    DOWNLOAD_MAPTARGET_PROGRESS(2),
    CHECK_ARCORE(3), //检查arcore
    SELECTED_DEST(4), //导航
    VIOPOSE_VALUE(5),
    STARTNAVI_NOTIFYPATH(6),
    DESTROY_NAVI(7),
    LAST_AR_LOADOVER(8),
    INDOOR_PACKUP_NAVILAYOUT(9),
    DEST_DIRECTION_INDICATION(10),
    INDOOR_NAVI_END(11),
    INDOOR_CURRENT_POSITION(12),
    BEACON_RECTIFY_DEVIATION(13),
    REDPACKAGE_COUPON(14);
    /**
     * Set once by the constructor; the ids are distinct and rise in declaration order.
     */
    private int id;

    public int getId() {
        return id;
    }

    ObservEnum(int id) {
        this.id = id;
    }
}
