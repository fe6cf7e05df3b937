/*
 * Receives map and navigation events from the H5 page; most of them carry a JSON string, load
 * success has no arguments, and errors carry a plain message.
 */
package com.midaza.outlinelibrary.listerer;

public interface H5ResultListener {
    //地图加载成功设置地图View
    void onMapLoadSucess();

    //开始路径规划,计算由H5 回调
    void onNavProcess(String jsonString);

    //规划的路线
    void onLinePoints(String jsonString);

    //导航中被偏离时
    void onNavDeviate(String jsonString);

    //导航中重新规划路线
    void onNavReplan(String jsonString);

    //导航结束回调给原生
    void onNavEnd(String jsonString);

    //出现错误回调
    void error(String message);

}
