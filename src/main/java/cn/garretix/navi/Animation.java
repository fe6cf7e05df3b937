package cn.garretix.navi;

import java.util.ArrayList;

//动画信息列表
public class Animation {
    //步骤列表
    public ArrayList<Step> steps;
}
