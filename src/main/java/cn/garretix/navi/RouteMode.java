package cn.garretix.navi;

/**
 * 路径规划模式
 */
public class RouteMode {

    /**
     * by VIO，完全路线规划跟随
     */
    final public static int RouteModeByVIOFull = 0;

    /**
     * by VIO，简化后的转向信息
     */
    final public static int RouteModeByVIOSimpleTurn = 1;

    /**
     * by 空间网格，完全路线规划跟随
     */
    final public static int RouteModeBySpatialMap = 2;

    /**
     * by 空间网格，不在规划线路上跟随
     */
    final public static int RouteModeNoRouteBySpatialMap = 3;



    /**
     * 基于VIO的引导模式, 跟随人位置
     */
    final public static int RouteModeByVIOGuide = 4;


}
