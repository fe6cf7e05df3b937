/*
 * Holds an immutable latitude, longitude and altitude triple that can cross Android process
 * boundaries through Parcel or be copied by the copy constructor or clone. Parcel reading and
 * writing both use the order lat, lng, alt, and that order must stay in step.
 */
package com.midaza.gl.navigation.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LngLat implements Parcelable, Serializable, Cloneable {

    private double mLat;
    private double mLng;
    private double mAlt;

    /**
     * Arguments are latitude first, then longitude, unlike the class name's order.
     */
    public LngLat(double lat, double lng, double alt) {
        mLat = lat;
        mLng = lng;
        mAlt = alt;
    }

    /**
     * Reads in the same order that writeToParcel writes; reordering either side swaps coordinates
     * silently.
     */
    protected LngLat(Parcel in) {
        mLat = in.readDouble();
        mLng = in.readDouble();
        mAlt = in.readDouble();
    }

    public LngLat(LngLat other) {
        this.mLat = other.mLat;
        this.mLng = other.mLng;
        this.mAlt = other.mAlt;
    }

    /**
     * A shallow copy is complete here because all three fields are primitive doubles.
     */
    @Override
    protected LngLat clone() throws CloneNotSupportedException {
        return (LngLat) super.clone();
    }

    public double getAlt() {
        return mAlt;
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeDouble(mAlt);
    }

    public static final Creator<LngLat> CREATOR = new Creator<LngLat>() {
        @Override
        public LngLat createFromParcel(Parcel in) {
            return new LngLat(in);
        }

        @Override
        public LngLat[] newArray(int size) {
            return new LngLat[size];
        }
    };
}
