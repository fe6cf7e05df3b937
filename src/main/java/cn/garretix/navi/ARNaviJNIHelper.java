package cn.garretix.navi;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * JNI帮助类，提供调用so库接口
 */
public class ARNaviJNIHelper {
    static {
        // Runs once when the class is first used. If the library cannot be loaded, class
        // initialisation fails and none of the native methods below can be called. Callers divide
        // covertWGS84ToMeterScale100 results by 100f, e.g. (1234, -56) becomes (12.34, -0.56).
        System.loadLibrary("arnavi-lib");
    }
    /**
     * 计算用户当前的位置偏移
     * @param p_position 用户当前返回的gps位置
     * @param p_revise_center 用户加载导览之前的位置（原点）
     */
    public static native Point covertWGS84ToMeterScale100(Position p_position, Position p_revise_center);
    /**
     * 对路线进行拆分
     * @param routePointArray 路线点数组（经过gps坐标转换和偏移转换）
     * @param distance 指定的拆分距离
     */
    public static native ArrayList<Animation> devideRoute(ArrayList<PointF> routePointArray, float distance);
    /**
     * 对路线点进行过滤
     * @param routePointArray 路线点数组（经过gps坐标转换和偏移转换）
     * @return 过滤后的路线点数组
     */
    public static native ArrayList<PointF> fliterRoutePoints(ArrayList<PointF> routePointArray);
    /**
     * 计算路口方向标识的信息
     * @param routePointArray 路线点数组（经过gps坐标转换和偏移转换）
     * @return 路口方向标识的信息数组
     */
    public static native ArrayList<DirectionSign> getDirectionSign(ArrayList<PointF> routePointArray);
    /**
     * WGS84坐标转GCJ02坐标
     * @param pointD wgs84坐标点
     * @return GCJ02坐标点
     */
    public static native PointD wgs84ToGcj02(PointD pointD);
    /**
     * GCJ02坐标转WGS84坐标
     * @param pointD gcj02坐标点
     * @return WGS84坐标点
     */
    public static native PointD gcj02ToWgs84(PointD pointD);
    /**
     * 纠偏方案--根据识别到的地图位置计算纠偏后的坐标
     */
    public static native PointD rectifyDeviation(PointD user, PointD motion_start, PointD motion_end, PointD mapOriginPoint, PointD routeOriginPoint);
    /**
     * 纠偏方案--简单纠偏处理
     */
    public static native PointD rectifyDeviationSimpleV2(PointD user, PointD poiPoint, PointD mapOriginPoint, PointD routeOriginPoint);
}
