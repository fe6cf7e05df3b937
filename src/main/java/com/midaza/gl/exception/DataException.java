/*
 * Unchecked data error exception; constructors take an optional message and cause, and two
 * factories return instances with fixed messages for bad format and a non-response service body.
 */
package com.midaza.gl.exception;

public class DataException extends RuntimeException {
    public DataException() { }

    public DataException(String msg) {
        super(msg);
    }

    public DataException(String msg, Throwable throwable) {
        super(msg, throwable);
    }

    public static DataException dataFormatError() {
        return new DataException("data format error !");
    }

    public static DataException serviceBodyNull() {
        return new DataException("service is not Response !");
    }

}
