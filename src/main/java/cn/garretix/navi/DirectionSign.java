/*
 * Holds one junction direction sign: a position wrapped in a new PointF, an angle and an integer
 * turn code, all set by the constructor.
 */
package cn.garretix.navi;

import android.graphics.PointF;

/**
 * 路口方向标识的信息
 */
public class DirectionSign {
    /**
     * 位置（相对零点的坐标）
     */
    public PointF position;

    /**
     * 方向
     */
    public float angle;

    /**
     * 转向提示
     */
    public int turn;

    public DirectionSign(float inX, float inY, float inAngle, int inTurn){
        position = new PointF(inX, inY);
        angle = inAngle;
        turn = inTurn;
    }
}
