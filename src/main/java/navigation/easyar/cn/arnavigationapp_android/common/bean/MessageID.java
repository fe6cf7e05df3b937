/*
 * Gives each message kind an explicit wire id, which getId returns, so reordering the constants
 * does not change what is sent.
 */
package navigation.easyar.cn.arnavigationapp_android.common.bean;

/**
 * Ids of the messages exchanged with the AR package ("Client:TS") through MessageClient.
 */
public enum MessageID {
    TYPE_MSGCLIENT_INITFINISH(1),
    TYPE_MAP_FOUND(2),
    TYPE_TRACK_START(3),
    TYPE_CHECK_ARCORE(4),
    TYPE_LOAD_OVER(5),
    TYPE_TARGET_DIRECTION(6),
    TYPE_REDPACKAGE_COUPON(7),
    /**
     * The ids jump from 7 to 11 here, and no constant has the values 8 to 10.
     */
    SEND_ROUTE_POINTS_ID(11),
    TYPE_VIO_INIT_HEADING(12),
    TYPE_LOAD_ARMAP_DATA(13),
    TYPE_LOAD_MAPTARGET(14),
    TYPE_CORRECT_PATH(15),
    TYPE_SEND_NAVIMAPDATA(16),
    TYPE_DESTROY(17);

    private int id;

    public int getId() {
        return id;
    }

    MessageID(int id) {
        this.id = id;
    }
}
