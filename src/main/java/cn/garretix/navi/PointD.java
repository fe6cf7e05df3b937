/*
 * Holds a pair of doubles and lets it travel in a Parcel. writeToParcel writes x and then y, and
 * CREATOR reads them back in that same order.
 */
package cn.garretix.navi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 双精度坐标点：经纬度时 x 为纬度、y 为经度；地图坐标时为平面 x、y
 */
public class PointD implements Parcelable {

    public double x;
    public double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(x);
        dest.writeDouble(y);
    }

    public static final Creator<PointD> CREATOR = new Creator<PointD>() {
        @Override
        public PointD createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so the first readDouble becomes
            // x, which matches the write order.
            return new PointD(in.readDouble(), in.readDouble());
        }

        @Override
        public PointD[] newArray(int size) {
            return new PointD[size];
        }
    };
}
