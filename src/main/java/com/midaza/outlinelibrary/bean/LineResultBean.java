/*
 * Carries route lines as a list of LinesBean, each naming one floor and holding a list of points
 * with latitude and longitude. Unlike H5LineResultBean, the floor sits on the line rather than on
 * each point. All members are plain getters and setters.
 */
package com.midaza.outlinelibrary.bean;

import java.util.ArrayList;

public class LineResultBean {


    /**
     * Null until setLines is called; the setter keeps the caller's list, not a copy.
     */
    private ArrayList<LinesBean> lines;

    public ArrayList<LinesBean> getLines() {
        return lines;
    }

    public void setLines(ArrayList<LinesBean> lines) {
        this.lines = lines;
    }

    public static class LinesBean {

        private String floor;
        private ArrayList<PointsBean> points;

        public String getFloor() {
            return floor;
        }

        public ArrayList<PointsBean> getPoints() {
            return points;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public void setPoints(ArrayList<PointsBean> points) {
            this.points = points;
        }

        public static class PointsBean {

            private String category;
            /**
             * Latitude and longitude are stored as plain doubles with no range check, so values
             * outside -90..90 or -180..180 pass through unchanged.
             */
            private double latitude;
            private double longitude;
            private String pathType;

            public String getCategory() {
                return category;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public String getPathType() {
                return pathType;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public void setPathType(String pathType) {
                this.pathType = pathType;
            }
        }
    }
}
