/*
 * Names the script functions native code calls on the map page and the type values the page sends
 * back with navigation results. H5CallBack uses BASE_FLOOR and FLOOR_CHANGE as function names in
 * requestWeb. nativeNavigatingInfo compares the four RESULT_ values against the incoming "type"
 * field.
 */
package com.midaza.outlinelibrary.utils;

/**
 * Native调用H5或者H5调用Native监听
 */
public class H5Method {


    /**
     * 更新角度
     */
    public static final String ANGLE_OF_NORTH = "angleOfNorth";
    /**
     * 更新定位点 Point
     */
    public static final String LOCATION_UPDATE = "locationUpdate";
    /**
     * 基准楼层
     */
    public static final String BASE_FLOOR = "baseFloor";
    /**
     * 楼层切换
     */
    public static final String FLOOR_CHANGE = "floorChange";
    /**
     * 设置仿真导航
     */
    public static final String SIMULATE_NAVIGATE = "simulateNavigate";

    /**
     * 设置实时导航
     */
    public static final String START_NAVIGATE = "startNavigate";

    /**
     * 初始化传入计算好的路径数据
     */
    public static final String INIT_ROTE = "initRoute";


    /**
     * 清除路线
     */
    public  static final  String NAVIGATE_ROUTECLEAR = "routeClear";

    /**
     * 导航的一些监听
     */
    public static final String RESULT_PROCESS = "process";
    /**
     * The switch in nativeNavigatingInfo compares strings exactly, so these must match the page's
     * "type" text character for character.
     */
    public static final String RESULT_DEVIATE = "deviate";
    public static final String RESULT_REPLAN = "replan";
    public static final String RESULT_END = "end";

    //切换导航Audio
      public  static final  String   NAVIGATE_AUDIO_PLAY = "audioChange";
    //导航完成
      public  static final  String   NAVIGATE_COMPLETE = "navigateComplete";
     //设置地图层级
      public static final String NAVIGATE_ZOOM_CHANGE = "zoomChange";


}
