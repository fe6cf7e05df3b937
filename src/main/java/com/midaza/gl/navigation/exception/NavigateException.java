/*
 * A RuntimeException that carries one of the integer codes declared below, together with an
 * English message for that code. The message is looked up in a static table that is filled when
 * the class loads. Callers read the code with getCode and the text with getMsg.
 */
package com.midaza.gl.navigation.exception;

import android.util.SparseArray;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 导航抛出的异常
 */
public class NavigateException extends RuntimeException {

    /**
     * Source-retained and without members, so it marks the code parameter without restricting
     * which int is passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Code {

    }

    //未知错误
    public static final int UNKNOWN_ERROR = 0x0;

    //起点楼层ID错误
    public static final int FROM_FLOOR_ERROR = 0x1;

    //终点楼层ID错误
    public static final int TO_FLOOR_ERROR = 0x2;

    //网络错误
    public static final int INTERNET_ERROR = 0x3;

    //服务器错误
    public static final int SERVER_ERROR = 0x4;

    //未查询到结果
    public static final int NO_ROUTE_ERROR = 0x5;

    //解析路线数据失败
    public static final int ANALYTIC_ROUTE_ERROR = 0x6;

    //路径错误
    public static final int ROUTE_ERROR = 0x7;

    //本地路线未准备好
    public static final int LOCAL_ROUTE_NOT_READY = 0x8;

    //本地路线初始化失败
    public static final int LOCAL_ROUTE_INIT_ERROR = 0x9;

    //起点坐标错误
    public static final int FROM_COORDINATE_ERROR = 0x10;

    //终点坐标错误
    public static final int TO_COORDINATE_ERROR = 0x11;

    //异常消息
    private static final SparseArray<String> messages = new SparseArray<>();

    static {
        // Entries are keyed by the exact constant values, which are not contiguous, so codes must
        // be looked up by key rather than by position.
        messages.put(UNKNOWN_ERROR, "unknown error");
        messages.put(FROM_FLOOR_ERROR, "from floor id is invalid");
        messages.put(TO_FLOOR_ERROR, "to floor id is invalid");
        messages.put(INTERNET_ERROR, "internet error");
        messages.put(SERVER_ERROR, "server error");
        messages.put(NO_ROUTE_ERROR, "not found target route");
        messages.put(ANALYTIC_ROUTE_ERROR, "analytic route data failed");
        messages.put(ROUTE_ERROR, "route error");
        messages.put(LOCAL_ROUTE_NOT_READY, "local route not ready");
        messages.put(LOCAL_ROUTE_INIT_ERROR, "local route init error");
        messages.put(FROM_COORDINATE_ERROR, "from coordinate error");
        messages.put(TO_COORDINATE_ERROR, "to coordinate error");
    }

    //异常code
    private final int code;

    //异常消息
    private final String message;

    /**
     * @param code 异常code
     */
    public NavigateException(@Code int code) {
        this.code = code;
        // A code that is missing from the table yields null here. The implicit super() passes no
        // message, so RuntimeException.getMessage returns null; the text is available only through
        // getMsg and toString.
        this.message = messages.get(this.code);
    }

    /**
     * @return 获取异常code
     */
    public int getCode() {
        return this.code;
    }

    /**
     * 获取异常消息
     */
    public String getMsg() {
        return this.message;
    }

    @Override
    public String toString() {
        return "NavigateException{" +
                "Code=" + code +
                ", Msg=" + message +
                '}';
    }
}
