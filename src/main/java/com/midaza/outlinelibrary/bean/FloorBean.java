/*
 * Holds one floor's record as plain mutable fields, each with a getter and a setter, plus a nested
 * CenterBean holding a type and a list of coordinates. No method checks or derives anything, so
 * unset objects stay null and unset numbers and flags stay 0 or false.
 */
package com.midaza.outlinelibrary.bean;

import java.util.ArrayList;
import java.util.List;

public class FloorBean {

    private int altitude;
    private String bdId;
    private boolean defaultFloor;
    private String flId;
    private String floorAddress;
    private String mapId;
    private String name;
    private String nameEn;
    /**
     * An unset seq reads 0, which cannot be told apart from a real 0.
     */
    private int seq;
    private String style;
    private CenterBean center;
    /**
     * A nested list of Double; the setter stores the caller's list itself, so later changes to
     * that list show through getBounds.
     */
    private ArrayList<ArrayList<Double>> bounds;

    public int getAltitude() {
        return altitude;
    }

    public String getBdId() {
        return bdId;
    }

    public ArrayList<ArrayList<Double>> getBounds() {
        return bounds;
    }

    public CenterBean getCenter() {
        return center;
    }

    public String getFlId() {
        return flId;
    }

    public String getFloorAddress() {
        return floorAddress;
    }

    public String getMapId() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public int getSeq() {
        return seq;
    }

    public String getStyle() {
        return style;
    }

    public boolean isDefaultFloor() {
        return defaultFloor;
    }

    public void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public void setBounds(ArrayList<ArrayList<Double>> bounds) {
        this.bounds = bounds;
    }

    public void setCenter(CenterBean center) {
        this.center = center;
    }

    public void setDefaultFloor(boolean defaultFloor) {
        this.defaultFloor = defaultFloor;
    }

    public void setFlId(String flId) {
        this.flId = flId;
    }

    public void setFloorAddress(String floorAddress) {
        this.floorAddress = floorAddress;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Pairs a type string with a list of coordinate values; neither is checked.
     */
    public static class CenterBean {

        private String type;
        /**
         * Declared as List, but setCoordinates only accepts an ArrayList, so a caller holding
         * another List type must copy it first.
         */
        private List<Double> coordinates;

        public List<Double> getCoordinates() {
            return coordinates;
        }

        public String getType() {
            return type;
        }

        public void setCoordinates(ArrayList<Double> coordinates) {
            this.coordinates = coordinates;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
