/*
 * Receives the outcome of one position report: onSuccess gets the response body, onError signals
 * failure.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.network;

public interface PositionCallback {
    void onSuccess(String response);
    void onError();
}
