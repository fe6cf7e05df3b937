package cn.garretix.navi;

/**
 * 导航信息
 */
public class NaviInfo {

    /**
     * Fields start as null or zero until a producer fills them in.
     */
    public NaviTurnType naviTurnType;//下一个路口转向信息

    public String currentRoadName; //当前路名
    public String nextRoadName; //下一路名
    public String other;

    public long segmentRemainDistance; //当前路段剩余距离 单位：米
    public long routeRemainDistance; //路线总剩余距离 单位：米
    public long routeRemainTime; //路线总剩余时间 单位：毫秒

}
