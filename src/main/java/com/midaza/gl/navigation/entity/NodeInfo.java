/*
 * Represents one route node as a floor id plus Web Mercator x, y, z, with a cached
 * longitude/latitude derived from them. The planar coordinates are authoritative: the constructors
 * and the x/y/z setters either compute mLngLat or clear it, and getLngLat lazily recomputes it
 * when it is null. Setting a LngLat works the other way round and overwrites x, y and z. Parcel
 * transport carries only floor id and x, y, z, so the geographic cache is rebuilt on demand after
 * unparcelling.
 */
package com.midaza.gl.navigation.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 路网路径 子节点信息
 */

public class NodeInfo implements Parcelable, Serializable, Cloneable {

    private String mFloorId;
    private double mX;
    private double mY;
    private double mZ;
    //根据墨卡托计算得出的經纬度
    private LngLat mLngLat;

    public NodeInfo(String floorId, double x, double y) {
        this(floorId, x, y, 0);
    }

    public NodeInfo(String floorId, double x, double y, double z) {
        mFloorId = floorId;
        mX = x;
        mY = y;
        mZ = z;
        //计算得出经纬度
        webMercator2lonLat();
    }

    /**
     * mLngLat is not read from the parcel and stays null until getLngLat rebuilds it from x and y.
     */
    protected NodeInfo(Parcel in) {
        mFloorId = in.readString();
        mX = in.readDouble();
        mY = in.readDouble();
        mZ = in.readDouble();
    }

    /**
     * lngLat must be non-null, because lonLat2WebMercator dereferences it immediately.
     */
    public NodeInfo(LngLat lngLat) {
        mLngLat = lngLat;
        lonLat2WebMercator();
    }

    public String getFloorId() {
        return mFloorId;
    }

    public void setFloorId(String floorId) {
        mFloorId = floorId;
    }

    public double getX() {
        return mX;
    }

    public void setX(double x) {
        mX = x;
        // Clearing the cache forces getLngLat to reconvert with the new x; setFloorId does not
        // clear it, because the floor does not enter the conversion.
        mLngLat = null;
    }

    public double getY() {
        return mY;
    }

    public void setY(double y) {
        mY = y;
        mLngLat = null;
    }

    public double getZ() {
        return mZ;
    }

    public void setZ(double z) {
        mZ = z;
        mLngLat = null;
    }


    public LngLat getLngLat() {
        if (mLngLat == null) {
            webMercator2lonLat();
        }
        return mLngLat;
    }

    public void setLngLat(LngLat lngLat) {
        mLngLat = lngLat;
        lonLat2WebMercator();
    }

    /**
     * Leaves every coordinate at 0, so getLngLat on such a node yields lat 0, lng 0, alt 0.
     */
    public NodeInfo() {

    }

    public NodeInfo(NodeInfo other) {
        this.mFloorId = other.mFloorId;
        this.mX = other.mX;
        this.mY = other.mY;
        this.mZ = other.mZ;
        // Unlike clone, which shares the cached LngLat, this makes a separate LngLat copy.
        this.mLngLat = other.mLngLat == null ? null : new LngLat(other.mLngLat);
    }

    @Override
    protected NodeInfo clone() throws CloneNotSupportedException {
        return (NodeInfo) super.clone();
    }

    private void lonLat2WebMercator() {
        // 20037508.34 metres is the half-width of the Web Mercator plane, so a longitude of 180
        // maps to x = 20037508.34 and 0 maps to 0.
        double x = mLngLat.getLng() * 20037508.34 / 180;
        double y = Math.log(Math.tan((90 + mLngLat.getLat()) * Math.PI / 360))
                / (Math.PI / 180);
        y = y * 20037508.34 / 180;
        mX = x;
        mY = y;
        mZ = mLngLat.getAlt();
    }

    private void webMercator2lonLat() {
        double x = mX / 20037508.34 * 180;
        double y = mY / 20037508.34 * 180;
        // Inverse Mercator: a scaled y of 0 gives atan(1) * 2 - π/2 = 0, so the equator maps back
        // to latitude 0.
        y= 180/Math.PI*(2*Math.atan(Math.exp(y*Math.PI/180))-Math.PI/2);
        // Passes y before x because LngLat takes latitude first.
        mLngLat = new LngLat(y,x,mZ);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFloorId);
        dest.writeDouble(mX);
        dest.writeDouble(mY);
        dest.writeDouble(mZ);
    }

    public static final Creator<NodeInfo> CREATOR = new Creator<NodeInfo>() {
        @Override
        public NodeInfo createFromParcel(Parcel source) {
            return new NodeInfo(source);
        }

        @Override
        public NodeInfo[] newArray(int size) {
            return new NodeInfo[size];
        }
    };

}
