/*
 * A mutable bean that is built empty and filled through setters. Only the floor id, English name,
 * sequence and default flag can be read back. Altitude, building id, floor address, map id and
 * name can only be set.
 */
package com.midaza.gl.data.model;

/**
 * One floor of a building as the map data server lists it.
 */
public class FloorDataModel {
    private String floorId;
    private String nameEn;
    private int seq;
    private boolean defaultFloor;
    private double altitude;
    private String buildingId;
    private String floorAddress;
    private String mapId;
    private String name;

    /**
     * A no-argument constructor, so the model can be created first and then filled field by field.
     */
    public FloorDataModel() {
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * False unless setDefaultFloor(true) is called.
     */
    public boolean isDefaultFloor() {
        return defaultFloor;
    }

    public void setDefaultFloor(boolean defaultFloor) {
        this.defaultFloor = defaultFloor;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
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
}
