/*
 * Pairs a building id with a floor id; the constructor sets both, and either can be changed later.
 */
package com.midaza.outlinelibrary.bean;

/**
 * 地图信息
 */
public class MapBean {
    private String bdId;
    private String floorId;

    public MapBean(String bdId,String floorId){
        this.bdId = bdId;
        this.floorId = floorId;
    }
    public String getBdId() {
        return bdId;
    }

    public void setBdId(String bdId) {
        this.bdId = bdId;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    @Override
    public String toString() {
        // Builds text like MapBean{bdId='b1', floorId='f2'}; a null id prints as 'null' inside the
        // quotes.
        final StringBuffer sb = new StringBuffer("MapBean{");
        sb.append("bdId='").append(bdId).append('\'');
        sb.append(", floorId='").append(floorId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
