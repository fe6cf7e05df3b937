/*
 * Holds one position (x and y coordinates, a floor id and a precision) and makes it a Parcelable
 * so Android components can pass it around. writeToParcel and the Parcel constructor handle the
 * four fields in one shared order. CREATOR is what Android calls to rebuild an instance or an
 * array from a Parcel.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.local.algorithm;

import android.os.Parcel;
import android.os.Parcelable;

public class PositonData implements Parcelable {
    private double x;
    private double y;
    private String floorId;
    private double precision = 0;

    @Override
    public String toString() {
        return "PositonData{" +
                "x=" + x +
                ", y=" + y +
                ", floorId='" + floorId + '\'' +
                ", precision=" + precision +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.x);
        dest.writeDouble(this.y);
        dest.writeString(this.floorId);
        dest.writeDouble(this.precision);
    }

    /**
     * Must read in exactly the order writeToParcel writes, because a Parcel stores values by
     * position and has no field names.
     */
    protected PositonData(Parcel in) {
        this.x = in.readDouble();
        this.y = in.readDouble();
        this.floorId = in.readString();
        this.precision = in.readDouble();
    }

    public static final Parcelable.Creator<PositonData> CREATOR = new Parcelable.Creator<PositonData>() {
        @Override
        public PositonData createFromParcel(Parcel source) {
            return new PositonData(source);
        }

        @Override
        public PositonData[] newArray(int size) {
            return new PositonData[size];
        }
    };
}
