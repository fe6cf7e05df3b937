/*
 * Holds an indoor location: a planar point in meters, a floor name and a horizontal accuracy, on
 * top of the latitude and longitude inherited from Position. The planar point and the lat/lng pair
 * stay in step only through modifyPosition(double,double), which stores the point and derives
 * lat/lng from it; the other setters change one side alone. Cloning goes through copyPosition.
 */
package cn.garretix.navi;

import android.util.Log;

import cn.garretix.navi.util.IndoorMapUtil;

/**
 * 坐标类（室内）
 */
public class IndoorPosition extends Position implements Cloneable {

    //平面精度，米
    public float accuracy=-1;
    //楼层名字
    public String floor;
    //坐标 [x,y] 米
    public PointD projectXY;

    @Override
    protected Object clone() {
        return copyPosition();
    }

    public IndoorPosition() {
    }

    public IndoorPosition(double lat, double lng) {
        super(lat, lng);
    }

    public IndoorPosition(double lat, double lng, float accuracy, String floor, PointD projectXY) {
        super(lat, lng);
        this.accuracy = accuracy;
        this.floor = floor;
        this.projectXY = projectXY;
    }

    public IndoorPosition(float accuracy, String floor, PointD projectXY) {
        this.accuracy = accuracy;
        this.floor = floor;
        this.projectXY = projectXY;
    }

    public IndoorPosition(PointD projectXY) {
        this.projectXY = projectXY;
    }

    public IndoorPosition(String floor,PointD projectXY) {
        this.floor = floor;
        this.projectXY = projectXY;
    }


    /**
     * 更新当前位置
     * 输入墨卡托坐标，经纬度由其换算为gcj02
     * @param gcjX
     * @param gcjY
     */
    public void modifyPosition(double gcjX,double gcjY) {
        Log.e("","更新当前位置");
        this.projectXY = new PointD(gcjX,gcjY);
        // The converted array is read as [lng, lat]: element 0 becomes lng and element 1 becomes
        // lat.
        double[] doubles = IndoorMapUtil.mercator2Gcj02(gcjX, gcjY);
        this.lat = doubles[1];
        this.lng = doubles[0];
    }
    public void modifyPosition(PointD projectXY) {
        // Unlike the two-argument overload, this leaves lat and lng untouched, so they may no
        // longer match the new point.
        this.projectXY = projectXY;
    }



    public void modifyFloor(String floor) {
        this.floor = floor;
    }

    /**
     * modifyLatLng 不会结算projectXY
     * @param lat
     * @param lng
     */
    public void modifyLatLng(double lat,double lng){
        this.lat=lat;
        this.lng=lng;
    }

    protected final IndoorPosition copyPosition(){
        IndoorPosition indoorPosition = new IndoorPosition();

        if (projectXY==null){
            // A position without a planar point is not copied at all, so clone() also yields null
            // here; the instance built above is discarded.
            return null;
        }

        indoorPosition.projectXY = new PointD(projectXY.x,projectXY.y);

        indoorPosition.floor = floor == null ? null : new String(floor);
        indoorPosition.lng = this.lng;
        indoorPosition.lat = this.lat;

        indoorPosition.accuracy = this.accuracy;


        return indoorPosition;
    }


}
