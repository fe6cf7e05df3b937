/*
 * Three parameterless callbacks that report navigation stages to the implementer.
 */
package com.midaza.outlinelibrary.listerer;

public interface NavStateListener {
    void navStart();//开始计算

    void navReach();//到达终点

    void navClickEnd();//用户点击结束
}
