package cn.garretix.navi;

import java.util.ArrayList;

/**
 * The list in onRoutePlanned is a raw ArrayList, so its element type is not checked here.
 */
public interface NaviEventListener {

    /**
     * 整段路径规划完毕
     * @param list 整段路径按楼层分拆
     * @param terminalType 楼梯类型
     */
    void onRoutePlanned(ArrayList list, int terminalType);

    /**
     * 导航信息刷新
     * @param naviInfo 包含下一个路口信息，剩余距离，预计时间等
     */
    void onNaviInfoUpdated(NaviInfo naviInfo);

    /**
     * 导航状态切换
     * @param naviStatus 到达、开始等
     */
    void onNaviStatusUpdated(NaviStatus naviStatus);

}
