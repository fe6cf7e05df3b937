/*
 * Stateless static conversions between spherical Mercator metres and longitude/latitude degrees,
 * each returning a two-element array of x then y.
 */
package cn.garretix.navi.util;

// 墨卡托投影坐标与GCJ02（火星坐标系）经纬度互相转换
public class IndoorMapUtil {
    public static double[] mercator2Gcj02(double x, double y) {
        double lng = x / 20037508.34 * 180;
        double lat = y / 20037508.34 * 180;
        // Undoes the log-tan step in gcj02ToMercator; a scaled value of 0 gives latitude 0.
        lat = 180 / Math.PI * (2 * Math.atan(Math.exp(lat * Math.PI / 180)) - Math.PI / 2);
        return new double[] { lng, lat };
    }

    public static double[] gcj02ToMercator(double x, double y) {
        double mx = x * 20037508.34 / 180;
        double my = Math.log(Math.tan((90 + y) * Math.PI / 360)) / (Math.PI / 180);
        my = my * 20037508.34 / 180;
        return new double[] { mx, my };
    }
}
