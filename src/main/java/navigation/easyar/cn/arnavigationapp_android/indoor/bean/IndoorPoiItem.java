/*
 * Mirrors one item of the POI search JSON with read-only fields that Gson fills. The centre is a
 * nested object holding a list of numeric coordinates.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.bean;

import java.util.List;

/**
 * One place of the indoor POI search reply (read with Gson).
 */
public class IndoorPoiItem {
    private Center center;
    private String flId;
    private String display;
    private String floorName;

    public Center getCenter() {
        return center;
    }

    public String getFlId() {
        return flId;
    }

    public String getDisplay() {
        return display;
    }

    public String getFloorName() {
        return floorName;
    }

    public static class Center {
        /**
         * Stays null when the JSON has no coordinates field.
         */
        private List<Double> coordinates;

        public List<Double> getCoordinates() {
            return coordinates;
        }
    }
}
