/*
 * Lists treasure points, each with a guid, latitude and longitude as doubles, and how many
 * treasures it holds.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** treasure/location's answer: the treasure points for the map markers. */
public class MarkesBean extends CodeAndMessageBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String guid;
        private double latitude;
        private double longitude;
        /**
         * An int count, so it is 0 both when absent and when the point holds none.
         */
        private int treasure_num;

        public String getGuid() {
            return guid;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getTreasure_num() {
            return treasure_num;
        }
    }
}
