/*
 * Holds one indoor position fix: planar x/y coordinates, a floor id, a precision radius, a MAC
 * address string, a type label and a timestamp, plus score, trust and an extra coordinate that are
 * set only through setters. Instances come from the plain constructors, a copy constructor, a JSON
 * string or an Android Parcel. Longitude/latitude are not stored on input but derived lazily from
 * x/y by an inverse Web Mercator projection and cached. Only the core fields and the cached LngLat
 * cross a Parcel; score, trust and triangleNoTrust are not written.
 */
package com.midaza.outlinelibrary.positionsdk.positioning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.midaza.gl.geometry.Coordinate;
import com.midaza.outlinelibrary.positionsdk.positioning.util.BeaconLogger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Position implements Parcelable, Serializable, Cloneable {

    public static final String TYPE_INERTIAL = "Inertial";

    public static final String TYPE_TRIANGLE = "Triangle";
    public static final String TYPE_TRIANGLE_NOTRUST = "TriangleNoTrust";
    public static final String TYPE_TRIANGLE_ORIGIN = "InertialTriangleOrign";
    public static final String TYPE_FINGER_NOTRUST = "FingerNoTrust";
    /**
     * Default type, used by the field initializer and by init(); the other type constants are not
     * referenced inside this class.
     */
    public static final String TYPE_INERTIALAVERAGE = "InertialAverage";
    public static final String TYPE_INERTIFINGER_ORIGIN = "InertialFingerOrign";
    public static final String TYPE_INERTIFINGER = "InertialFinger";

    private static final String TAG = Position.class.getSimpleName();
    /**
     * JSON keys read by the String constructor: "dr" feeds mPrecision and "user" feeds
     * mMacAddress, while floor, x and y map to their namesakes.
     */
    private static final String TAG_FLOOR = "floor";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_USER = "user";
    private static final String TAG_DR = "dr";

    private double mPrecision = 0; // 偏差
    private String mMacAddress = ""; // mac地址
    private String mFloorId = ""; // 楼层ID

    private double mX = 0; // x坐标
    private double mY = 0; // y坐标

    private LngLat mLngLat; // 经度纬度坐标

    private String mType = TYPE_INERTIALAVERAGE; // 定位类型
    private long mTimeStamp = 0; //时间戳
    /**
     * score and trust start at 0 and change only through their setters; the copy, JSON and Parcel
     * paths never set them, so a copied or unparcelled instance has both at 0.
     */
    private double score = 0;

    private double trust;

    /**
     * A fresh (0,0) per instance; init() does not reset it, and copies and unparcelled instances
     * get their own (0,0) rather than the source's value.
     */
    private Coordinate triangleNoTrust = new Coordinate(0,0);

    public Position() {
        init();
    }


    public Position(double x, double y, String floorId) {
        init();
        this.mX = x;
        this.mY = y;
        this.mFloorId = floorId;
    }


    /**
     * Same as the three-argument constructor but also stores radius as the precision, which
     * toString prints as the deviation radius.
     */
    public Position(double x, double y, String floorId, double radius) {
        init();
        this.mX = x;
        this.mY = y;
        this.mFloorId = floorId;
        this.mPrecision = radius;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one without the other
     * misaligns every later read. init() is not called, so only the parcelled fields are restored.
     */
    protected Position(Parcel in) {
        mPrecision = in.readDouble();
        mMacAddress = in.readString();
        mFloorId = in.readString();
        mX = in.readDouble();
        mY = in.readDouble();
        mLngLat = in.readParcelable(LngLat.class.getClassLoader());
        mType = in.readString();
        mTimeStamp = in.readLong();
    }

    /**
     * Copies the core fields except the cached LngLat and the timestamp: mLngLat stays null so it
     * is recomputed from the copied x/y, and mTimeStamp is the copy's creation time from init(). A
     * null argument yields a default instance.
     */
    public Position(Position position) {
        init();
        if (position == null) {
            return;
        }
        this.mPrecision = position.mPrecision;
        this.mMacAddress = position.mMacAddress;
        this.mFloorId = position.mFloorId;
        this.mX = position.mX;
        this.mY = position.mY;
        this.mType = position.mType;
    }




    /**
     * Parses a JSON object such as {"x":12.5,"y":3,"floor":"F1","dr":2}, giving x=12.5, y=3,
     * floorId "F1" and precision 2; absent keys fall back to 0 or "". On null or empty input
     * init() is skipped, leaving mTimeStamp at 0; on malformed JSON the fields keep the values
     * init() just set.
     */
    public Position(String json) {
        if (TextUtils.isEmpty(json)) {
            BeaconLogger.d(TAG, "json is error, init attributes failed");
        } else {
            try {
                init();
                JSONObject object = new JSONObject(json);
                this.mPrecision = object.optDouble(TAG_DR, 0);
                this.mMacAddress = object.optString(TAG_USER, "");
                this.mX = object.optDouble(TAG_X, 0);
                this.mY = object.optDouble(TAG_Y, 0);
                this.mFloorId = object.optString(TAG_FLOOR, "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Resets every core field and clears the LngLat cache so it will be derived again; the
     * timestamp becomes the current wall-clock time in milliseconds.
     */
    private void init() {
        this.mPrecision = 0;
        this.mMacAddress = "";
        this.mFloorId = "";
        this.mX = 0;
        this.mY = 0;
        this.mLngLat = null;
        this.mType = TYPE_INERTIALAVERAGE;
        this.mTimeStamp = System.currentTimeMillis();
    }

    /**
     * Inverse spherical Web Mercator: x and y are scaled so ±20037508.34 maps to ±180 degrees,
     * then y is turned into latitude via 2·atan(e^y)−π/2. Example: mX=20037508.34 and mY=0 give
     * x=180, then atan(e^0)=π/4, so latitude is 2·π/4−π/2=0, i.e. (180, 0).
     */
    private LngLat webMercator2lonLat() {
        double x = mX / 20037508.34 * 180;
        double y = mY / 20037508.34 * 180;

        y = 180 / Math.PI * (2 * Math.atan(Math.exp(y * Math.PI / 180)) - Math.PI / 2);

        return new LngLat(x, y);
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the LngLat and triangleNoTrust
     * objects with this instance while primitives and strings are copied as they are.
     */
    @Override
    public Position clone() throws CloneNotSupportedException {
        return (Position) super.clone();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Longitude/latitude pair in degrees; its Parcel form is the two doubles in that order,
     * matched by the protected constructor.
     */
    public static class LngLat implements Parcelable, Serializable, Cloneable {
        private double longitude;
        private double latitude;

        public LngLat(double longitude, double latitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }

        protected LngLat(Parcel in) {
            longitude = in.readDouble();
            latitude = in.readDouble();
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

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(longitude);
            dest.writeDouble(latitude);
        }

    }

    public String getFloorId() {
        return mFloorId;
    }

    /**
     * Derives the pair from the current x/y only on the first call and caches it in mLngLat; later
     * calls return the cached object until init() or a Parcel read replaces the field.
     */
    public LngLat getLongAndLat() {
        if (mLngLat == null) {
            mLngLat = webMercator2lonLat();
        }

        return mLngLat;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public double getPrecision() {
        return mPrecision;
    }

    public double getScore() {
        return score;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public Coordinate getTriangleNoTrust() {
        return triangleNoTrust;
    }

    public double getTrust() {
        return trust;
    }

    public String getType() {
        return mType;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public void setFloorId(String mFloorId) {
        this.mFloorId = mFloorId;
    }

    public void setMacAddress(String mMacAddress) {
        this.mMacAddress = mMacAddress;
    }

    public void setPrecision(double mPrecision) {
        this.mPrecision = mPrecision;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public void setTriangleNoTrust(Coordinate triangleNoTrust) {
        this.triangleNoTrust = triangleNoTrust;
    }

    public void setTrust(double trust) {
        this.trust = trust;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public void setX(double mX) {
        this.mX = mX;
    }

    public void setY(double mY) {
        this.mY = mY;
    }

    @Override
    public String toString() {
        return "偏差半径：" + mPrecision + '\n' +
                "Mac地址：" + mMacAddress + '\n' +
                "X坐标：" + mX + '\n' +
                "Y坐标：" + mY + '\n' +
                "FloorId：" + mFloorId;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; a null mLngLat is written
     * as a null Parcelable and reads back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mPrecision);
        dest.writeString(mMacAddress);
        dest.writeString(mFloorId);
        dest.writeDouble(mX);
        dest.writeDouble(mY);
        dest.writeParcelable(mLngLat, flags);
        dest.writeString(mType);
        dest.writeLong(mTimeStamp);
    }


    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
