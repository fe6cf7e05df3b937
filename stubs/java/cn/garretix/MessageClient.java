/*
 * Stand-in for the AR engine's cn.garretix.MessageClient (engine SDK, not served). A client takes a
 * uid under its name from the view's RouteCenter (the tree's own class) and sends to the client
 * registered under its destination name; the RouteCenter hands incoming messages to onReceived.
 * Sent messages wait in the RouteCenter's queue for the engine's dispatch, which runs only once
 * GarreTixPlayer.initialize succeeded (see PlayerView).
 */
package cn.garretix;

import cn.garretix.player.OnReceivedCallback;

public class MessageClient {
    private final PlayerView view;
    private final OnReceivedCallback callback;
    private int uid;
    private String dest;

    private MessageClient(PlayerView view, OnReceivedCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    public static MessageClient create(PlayerView view, String name, OnReceivedCallback callback) {
        MessageClient client = new MessageClient(view, callback);
        RouteCenter center = view.getRouteCenter();
        client.uid = center.obtainUid(name);
        center.addClient(client);
        return client;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public void send(Message message) {
        RouteCenter center = view.getRouteCenter();
        center.queueMessage(center.new MessageNative(uid, center.queryUidFromName(dest), message));
        view.requestDispatch();
    }

    public void release() {
        RouteCenter center = view.getRouteCenter();
        center.removeClient(this);
        center.releaseUid(uid);
    }

    int getUid() {
        return uid;
    }

    void onReceived(String peer, Message message) {
        callback.onReceived(peer, message);
    }
}
