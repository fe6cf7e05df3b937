package cn.garretix.navi;

/**
 * 当前的导航状态
 */
public enum NaviStatus {
    //开始
    NaviStatusStart,

    //到达终点
    NaviStatusArriveDestnaion,

}
