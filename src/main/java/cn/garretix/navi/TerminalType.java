/*
 * Decides how a multi-floor indoor route leaves the current floor. The category of the last point
 * on the first floor's path picks stairs, elevator or escalator. Comparing the first points' floor
 * IDs against a fixed floor list picks up or down. Single-floor routes and any other category give
 * TerminalTypeDestination.
 */
package cn.garretix.navi;

import android.util.Log;

import cn.garretix.navi.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class TerminalType {

    public static final String TAG = "TerminalType";

    /**
     * 终点就在当前楼层
     */
    public static final int TerminalTypeDestination = 0;


    /**
     * 终点在其他楼层，需要乘坐的扶梯、电梯或楼梯及方向
     */
    private static final int TerminalTypeEscalatorUp = 1;//自动扶梯向上
    private static final int TerminalTypeEscalatorDown = 2;//自动扶梯向下
    private static final int TerminalTypeElevatorUp = 3;//直梯向上
    private static final int TerminalTypeElevatorDown = 4;//直梯向下
    private static final int TerminalTypeStairUp = 5;//楼梯向上
    private static final int TerminalTypeStairDown = 6;//楼梯向下

    /**
     * @param path 按楼层分拆的路径，第一段为当前楼层
     * @return
     */
    public static int getTerminalType(ArrayList<ArrayList<IndoorNaviPoint>> path) {
        final String B2Id = "05NU02B02";
        final String B1Id = "05NU02B01";
        final String F1Id = "05NU02F01";
        final String F2Id = "05NU02F02";

        // The order of this array defines direction: moving to a later index counts as going up.
        final String floorIds[] = {B2Id, B1Id, F1Id, F2Id};



        // The first entry must be the current floor; an empty path, or an empty first floor path,
        // throws here or below.
        ArrayList<IndoorNaviPoint> currentFloorPath = path.get(0);
        LogUtil.e(TAG,"currentFloorPath:"+currentFloorPath.toString());

        //只有一层，直接就是终点
        if (path.size() == 1) {
            Log.e(TAG,"单层直接就是终点");
            return TerminalTypeDestination;
        }

        //转换floorIds为list
        ArrayList<String> floorIdList = new ArrayList<>(Arrays.asList(floorIds));

        //有下一层，根据nextFloor在floorIds的位置和currentId在floorIds的位置对比就知道楼梯类型
        ArrayList<IndoorNaviPoint> nextFloorPath = path.get(1);
        LogUtil.e(TAG,"nextFloorPath:"+nextFloorPath.toString());
        //up代表去下一层是向上走
        boolean up = (floorIdList.indexOf(nextFloorPath.get(0).getFloorId())) > floorIdList.indexOf(currentFloorPath.get(0).getFloorId());
        LogUtil.e(TAG,"up:"+String.valueOf(up));

        //获取到达点
        String category = currentFloorPath.get(currentFloorPath.size() - 1).getCategory();
        LogUtil.e(TAG,"category:"+String.valueOf(category));


        //楼梯
        if (category.equals("楼梯")) {
            //向上
            if (up) {
                return TerminalTypeStairUp;
            } else {
                return TerminalTypeStairDown;
            }

        }
        //电梯
        else if (category.equals("电梯")) {
            //向上
            if (up) {
                return TerminalTypeElevatorUp;
            } else {
                return TerminalTypeElevatorDown;
            }
        }
        //扶梯
        else if (category.equals("扶梯")) {
            //向上
            if (up) {
                return TerminalTypeEscalatorUp;
            } else {
                return TerminalTypeEscalatorDown;
            }
        }
        else {
            return TerminalTypeDestination;
        }

    }
}
