/*
 * The base envelope that the other answers extend; code stays 0 and msg stays null when the answer
 * lacks them.
 */
package com.garretix.waicproject.bean;

/** The envelope of every server answer: code 200 is success, msg says why not. */
public class CodeAndMessageBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
