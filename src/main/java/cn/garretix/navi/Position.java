/*
 * A latitude and longitude pair; the no-argument constructor leaves both at 0.0.
 */
package cn.garretix.navi;

/**
 * 坐标类（经纬度）
 */
public class Position {

    //纬度
    public double lat;
    //经度
    public double lng;

    public Position() {
    }

    public Position(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
