/*
 * Outdoor location: inherited latitude and longitude plus a horizontal accuracy in meters,
 * defaulting to -1, and a city name defaulting to empty, set in various combinations.
 */
package cn.garretix.navi;

/**
 * 坐标类
 */
public class OutdoorPosition extends Position {

    //平面精度，米
    public float accuracy=-1;

    //城市名称
    public String city="";

    public OutdoorPosition() {
    }

    public OutdoorPosition(double lat, double lng) {
        super(lat, lng);
    }

    public OutdoorPosition(double lat, double lng, float accuracy, String city) {
        super(lat, lng);
        this.accuracy = accuracy;
        this.city = city;
    }

    public OutdoorPosition(float accuracy, String city) {
        this.accuracy = accuracy;
        this.city = city;
    }
}
