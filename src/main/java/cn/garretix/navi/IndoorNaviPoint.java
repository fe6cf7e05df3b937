/*
 * Parcelable data holder for one indoor navigation turn point, with six string fields: action,
 * category, floor id, path type and Mercator x and y. The JSON constructor reads each field in its
 * own try block, so a missing or invalid key only leaves that field null and logs an error while
 * the rest still load. writeToParcel and the Parcel constructor must handle the fields in the same
 * order, or values land in the wrong fields. ARNavigationSession parses x and y with
 * Double.valueOf and compares them as strings, so their text form matters.
 */
package cn.garretix.navi;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import org.json.JSONObject;

/**
 * 导航点实体类
 */
public class IndoorNaviPoint implements Parcelable {

    /******************** 属性 (s) ********************/

    // 拐点动作
    private String action;
    // 拐点类别
    private String category;
    // 拐点层级id
    private String floorId;
    // 路径类型
    private String pathType;
    // 墨卡托x坐标
    private String x;
    // 墨卡托y坐标
    private String y;

    /******************** 属性 (e) ********************/

    /**空的构造函数*/
    public IndoorNaviPoint(){

    }

    /******************** 属性对应的get和set方法 (s) ********************/

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getPathType() {
        return pathType;
    }

    public void setPathType(String pathType) {
        this.pathType = pathType;
    }

    /**
     * x and y stay strings; callers parse them, and planRoute rewrites them with setX and setY.
     */
    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    /**
     * Returns the same static CREATOR instance declared below.
     */
    public static Creator<IndoorNaviPoint> getCREATOR() {
        return CREATOR;
    }

    /******************** 属性对应的get和set方法 (e) ********************/
    public IndoorNaviPoint(JSONObject props){
        // getString throws JSONException when the key is absent; the catch keeps that field null
        // and lets parsing go on to the next key.
        try{
            action = props.getString("action");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MapData", "action字段解析出错");
        }
        try{
            category = props.getString("category");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MapData", "category字段解析出错");
        }
        try{
            floorId = props.getString("floorId");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MapData", "floorId字段解析出错");
        }
        try{
            pathType = props.getString("pathType");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MapData", "pathType字段解析出错");
        }
        try{
            x = props.getString("x");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MapData", "x字段解析出错");
        }
        try{
            y = props.getString("y");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MapData", "y字段解析出错");
        }
    }

    /**
     * Only x, y and floor appear, e.g. "[point:130,180,floor：F1]"; action, category and path type
     * are left out.
     */
    @NonNull
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("[");
            String position = "point:" + x + "," + y + ",floor：" + floorId + "]";
            sb.append(position);
        return sb.toString();
    }

    /******************** 实现Parcelable接口 (s) ********************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is action, category, floorId, pathType, x, y; the Parcel constructor reads in this
        // same order.
        dest.writeString(action);
        dest.writeString(category);
        dest.writeString(floorId);
        dest.writeString(pathType);
        dest.writeString(x);
        dest.writeString(y);
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel.
     */
    public static final Creator<IndoorNaviPoint> CREATOR = new Parcelable.Creator<IndoorNaviPoint>() {

        @Override
        public IndoorNaviPoint[] newArray(int size) {
            return new IndoorNaviPoint[size];
        }

        @Override
        public IndoorNaviPoint createFromParcel(Parcel in) {
            return new IndoorNaviPoint(in);
        }

    };

    /**
     * Reads the strings back in the exact order writeToParcel wrote them; reordering either side
     * shifts every value into the wrong field.
     */
    protected IndoorNaviPoint(Parcel in) {
        action = in.readString();
        category = in.readString();
        floorId = in.readString();
        pathType = in.readString();
        x = in.readString();
        y = in.readString();
    }

    /******************** 实现Parcelable接口 (e) ********************/
}
