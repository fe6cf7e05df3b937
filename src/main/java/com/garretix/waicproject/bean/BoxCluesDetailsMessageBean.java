/*
 * Holds one treasure's clue answer: several clue image URLs, a place name, latitude and longitude
 * as doubles, and the floor as text.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** treasure/info's answer: one treasure's clue images and where it is (WGS-84, floor). */
public class BoxCluesDetailsMessageBean extends CodeAndMessageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String guid;
        private String location;
        private List<String> clue_image_url;
        /**
         * Doubles default to 0.0 when unset, which cannot be told apart from a real zero
         * coordinate.
         */
        private double latitude;
        private double longitude;
        /**
         * The floor is a String, not a number, so it is shown as given.
         */
        private String floor;

        public String getGuid() {
            return guid;
        }

        public String getLocation() {
            return location;
        }

        public List<String> getClue_image_url() {
            return clue_image_url;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getFloor() {
            return floor;
        }
    }
}
