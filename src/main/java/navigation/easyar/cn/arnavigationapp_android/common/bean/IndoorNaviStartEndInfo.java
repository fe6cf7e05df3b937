/*
 * Carries a navigation's start and end points, their floor ids and the destination name between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor write and read the
 * same five fields in the same order. CREATOR is the factory the platform uses to rebuild the
 * object from a parcel.
 */
package navigation.easyar.cn.arnavigationapp_android.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.garretix.navi.PointD;

/**
 * 室内导航起点终点信息
 */
public class IndoorNaviStartEndInfo implements Parcelable {
    private PointD start;
    private String startFloorId;
    private PointD end;
    private String endFloorId;
    private String destName;

    public IndoorNaviStartEndInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field
     * needs the same change in both places, or every later field is read from the wrong position.
     */
    protected IndoorNaviStartEndInfo(Parcel in) {
        // PointD's class loader is passed so the platform can find the PointD class when it
        // rebuilds that object.
        start = in.readParcelable(PointD.class.getClassLoader());
        startFloorId = in.readString();
        end = in.readParcelable(PointD.class.getClassLoader());
        endFloorId = in.readString();
        destName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(start, flags);
        dest.writeString(startFloorId);
        dest.writeParcelable(end, flags);
        dest.writeString(endFloorId);
        dest.writeString(destName);
    }

    @Override
    public int describeContents() {
        // Returns zero because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<IndoorNaviStartEndInfo> CREATOR = new Creator<IndoorNaviStartEndInfo>() {
        @Override
        public IndoorNaviStartEndInfo createFromParcel(Parcel in) {
            return new IndoorNaviStartEndInfo(in);
        }

        @Override
        public IndoorNaviStartEndInfo[] newArray(int size) {
            return new IndoorNaviStartEndInfo[size];
        }
    };

    public PointD getStart() {
        return start;
    }

    public void setStart(PointD start) {
        this.start = start;
    }

    public String getStartFloorId() {
        return startFloorId;
    }

    public void setStartFloorId(String startFloorId) {
        this.startFloorId = startFloorId;
    }

    public PointD getEnd() {
        return end;
    }

    public void setEnd(PointD end) {
        this.end = end;
    }

    public String getEndFloorId() {
        return endFloorId;
    }

    public void setEndFloorId(String endFloorId) {
        this.endFloorId = endFloorId;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }
}
