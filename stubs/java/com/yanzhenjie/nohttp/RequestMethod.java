/*
 * Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp, not served): the method the
 * positioning SDK uses.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
