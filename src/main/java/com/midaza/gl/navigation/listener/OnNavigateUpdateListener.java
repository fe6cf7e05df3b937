package com.midaza.gl.navigation.listener;

import com.midaza.gl.navigation.entity.NaviInfo;
import com.midaza.gl.navigation.entity.NodeInfo;

/**
 * 位置更新监听
 */
public interface OnNavigateUpdateListener {

    //刷新位置
    void onNavigateUpdate(NaviInfo naviInfo);

    //暂停导航
    void onPauseNavi();

    //恢复导航
    void onResumeNavi();

    //导航模拟结束
    void onMockNaviEnd();

    //导航模拟位置更新
    void onMockPosition(NodeInfo startNode);
}
