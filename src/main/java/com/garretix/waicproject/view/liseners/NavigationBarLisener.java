/*
 * Callbacks reporting which of three bottom navigation tabs was tapped.
 */
package com.garretix.waicproject.view.liseners;

/**
 * 底部导航栏界面回调接口
 */
public interface NavigationBarLisener {
    void onClickHomePage();
    void onClickAR();
    void onClickMe();
}
