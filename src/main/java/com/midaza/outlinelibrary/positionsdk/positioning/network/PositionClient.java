/*
 * Contract for a client that sends position report messages to a configurable host and port and
 * reports outcomes through a PositionCallback.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.network;

import android.content.Context;

public interface PositionClient {

    void init(Context context);

    void setCallback(PositionCallback callback);

    boolean stop();

    boolean cancelAll();

    boolean send(String msg);

    void setRemoveDelay(int delay);

    void setPort(int port);

    void setHost(String host);
}
