package cn.garretix.navi;

import cn.garretix.navi.occlient.map.MapData;
import cn.garretix.navi.occlient.map.TargetData;

import java.util.ArrayList;

/**
 * ARNavigationSession输出事件监听接口类
 */
public interface IARNavigationSession {
    /**
     * 路线规划成功之后的回调
     * @param navimapdata 路径规划中的全部导航点信息
     *
     */
    void onNaviPathPlaned(ArrayList navimapdata, ArrayList navigpsData, String anims, String directionSign, int routeType, int planId);

    /**
     * 通过该方法返回得到的地图内容数据
     * @param p_name 标记物唯一标识符
     * @param p_map  标记物包含的数据
     */
    void onMapContentWillDownload(String p_name, TargetData p_map);

    /**
     * 搜索到附近可用地图后，通过该方法返回得到的地图数据
     * @param p_mapData 地图信息
     */
    void onMapTargetWillDownload(MapData p_mapData);

    /**
     * 扫描到对应地图后，通过该方法返回扫描到的地图标记物坐标信息
     * @param uniqueIdString 标记物唯一标识符
     * @param offset_x X轴偏移量
     * @param offset_y Y轴偏移量
     */
    void onMapFound(String uniqueIdString, float offset_x, float offset_y);

    /**
     * 导航信息更新的回调
     * @param navi_info 当前导航信息
     */
    void onNaviInfoUpdated(NaviInfo navi_info);

    /**
     * 定时搜索附近地图时的回调
     * @param p_nearby 当前用户坐标
     * @param p_floor 楼层，室外为 -999
     */
    void onSearchMapNearby(PointD p_nearby, String p_floor);

    /**
     * 空间地图路线模式下扫描到地图后的回调
     * @param id 地图的id
     * @param offset_x 墨卡托x坐标
     * @param offset_y 墨卡托y坐标
     */
    void onNaviMapFound(String id, float offset_x, float offset_y);

    /**
     * 导航状态更新的回调
     */
    void onNaviStatusUpdated(NaviStatus naviStatus);
}
