/*
 * Defines the kinds of navigation prompt attached to each route segment, with an English label
 * from toString and a Chinese label from toChString. Both switches map the same twelve actions,
 * and UNDEFINED falls to the default branch, so it yields an empty string in each language.
 */
package com.midaza.gl.navigation.entity;

/**
 * 导航提示语 枚举
 */
public enum ActionState {

    /**直行*/
    ACTION_STRAIGHT,
    /**向左前方移动*/
    ACTION_FRONT_LEFT,
    /**向右前方移动*/
    ACTION_FRONT_RIGHT,
    /**左转*/
    ACTION_TURN_LEFT,
    /**右转*/
    ACTION_TURN_RIGHT,
    /**向左后方移动*/
    ACTION_BACK_LEFT,
    /**向右后方移动*/
    ACTION_BACK_RIGHT,
    /**掉头*/
    ACTION_TURN_BACK,
    /**乘坐连通设施*/
    ACTION_CONNECT_FACILITY,
    /**上楼*/
    ACTION_UPSTAIRS,
    /**下楼*/
    ACTION_DOWNSTAIRS,
    /**到达目的地*/
    ACTION_ARRIVE,
    /**
     * Used when no action applies; both label methods leave it as the empty string they start
     * with.
     */
    UNDEFINED;

    @Override
    public String toString() {
        // Starts empty so that any constant without a case, which is only UNDEFINED here, returns
        // "" rather than null.
        String result = "";
        switch (this) {
            case ACTION_STRAIGHT:
                result = "Go straight";
                break;
            case ACTION_FRONT_LEFT:
                result = "Turn Left-front";
                break;
            case ACTION_TURN_LEFT:
                result = "Turn Left";
                break;
            case ACTION_BACK_LEFT:
                result = "Turn Left-back";
                break;
            case ACTION_FRONT_RIGHT:
                result = "Turn Right-front";
                break;
            case ACTION_TURN_RIGHT:
                result = "Turn Right";
                break;
            case ACTION_BACK_RIGHT:
                result = "Turn Right-back";
                break;
            case ACTION_TURN_BACK:
                result = "Turn back";
                break;
            case ACTION_CONNECT_FACILITY:
                result = "Connect facility";
                break;
            case ACTION_UPSTAIRS:
                result = "Upstairs";
                break;
            case ACTION_DOWNSTAIRS:
                result = "Downstairs";
                break;
            // No break is needed here, because the default branch that follows only breaks, so
            // ACTION_ARRIVE still ends with "Arrive".
            case ACTION_ARRIVE:
                result = "Arrive";
            default:
                break;
        }
        return result;
    }

    /**
     * Mirrors toString case by case with Chinese prompt text, so adding a constant means adding a
     * case to both switches.
     */
    public String toChString() {
        String result = "";
        switch (this) {
            case ACTION_STRAIGHT:
                result = "直行";
                break;
            case ACTION_FRONT_LEFT:
                result = "向左前方移动";
                break;
            case ACTION_TURN_LEFT:
                result = "左转";
                break;
            case ACTION_BACK_LEFT:
                result = "向左后方移动";
                break;
            case ACTION_FRONT_RIGHT:
                result = "向右前方移动";
                break;
            case ACTION_TURN_RIGHT:
                result = "右转";
                break;
            case ACTION_BACK_RIGHT:
                result = "向右后方移动";
                break;
            case ACTION_TURN_BACK:
                result = "掉头";
                break;
            case ACTION_CONNECT_FACILITY:
                result = "乘坐连通设施";
                break;
            case ACTION_UPSTAIRS:
                result = "上楼";
                break;
            case ACTION_DOWNSTAIRS:
                result = "下楼";
                break;
            // As in toString, falling into default keeps the value just set.
            case ACTION_ARRIVE:
                result = "到达目的地";
            default:
                break;
        }
        return result;
    }
}
