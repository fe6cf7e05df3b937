/*
 * Carries a result code and a two-level list of route points. Each inner list is a run of
 * PointsBean entries, and each point names its own floor along with x and y values. Both classes
 * are plain field holders with no checks.
 */
package com.midaza.outlinelibrary.bean;

import java.util.ArrayList;

/**
 * Desc:用于h5向SDK 请求导航数据之后，SDK返回的线路数据
 */
public class H5LineResultBean {

    private String code;
    /**
     * The outer list groups the inner lists; it is null until setPoints is called, and the setter
     * keeps the given list rather than a copy.
     */
    private ArrayList<ArrayList<PointsBean>> points;

    public String getCode() {
        return code;
    }

    public ArrayList<ArrayList<PointsBean>> getPoints() {
        return points;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPoints(ArrayList<ArrayList<PointsBean>> points) {
        this.points = points;
    }

    /**
     * Each point carries its own floorId, so this class does not force the points in one inner
     * list to share a floor.
     */
    public static class PointsBean {

        private String action;
        private String category;
        private String floorId;
        private String pathType;
        /**
         * Unset x and y read 0.0, so a point that was never filled looks like one at the origin.
         */
        private double x;
        private double y;

        public String getAction() {
            return action;
        }

        public String getCategory() {
            return category;
        }

        public String getFloorId() {
            return floorId;
        }

        public String getPathType() {
            return pathType;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setFloorId(String floorId) {
            this.floorId = floorId;
        }

        public void setPathType(String pathType) {
            this.pathType = pathType;
        }

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    }
}
