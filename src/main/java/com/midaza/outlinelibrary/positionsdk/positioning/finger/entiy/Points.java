/*
 * Plain data holder for a building record: name, address, building ID, city, map ID, a count and
 * an untyped data list. Every field has a getter and a setter with no validation, so unset strings
 * and the list stay null and count stays 0.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.finger.entiy;

import java.util.List;

public class Points {

    private String name;
    private String address;
    private String bdId;
    /**
     * Elements are plain Object, so callers must cast each entry.
     */
    private List<Object> data;
    private String city;
    private String mapId;
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public List<Object> getData() {
        return data;
    }

    public void setData(List<Object> data) {
        this.data = data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
