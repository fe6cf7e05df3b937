/*
 * Holds two read-only values that Gson fills from the H5 map's message. There are no setters, so
 * only deserialization sets them.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.bean;

/**
 * Navigation progress sent by the H5 map (read with Gson).
 */
public class IndoorNaviInfo {
    private double distanceToEnd;
    private String message;

    public double getDistanceToEnd() {
        return distanceToEnd;
    }

    public String getMessage() {
        return message;
    }
}
