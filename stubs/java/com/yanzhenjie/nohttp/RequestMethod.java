/*
 * Stand-in for NoHttp's RequestMethod (com.yanzhenjie.nohttp:nohttp 1.1.x), which is not served:
 * the method the project uses.
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
