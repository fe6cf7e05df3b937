/*
 * Stand-in for the AR engine's cn.garretix.player.OnReceivedCallback (engine SDK, not served):
 * what a MessageClient calls when a message reaches it.
 */
package cn.garretix.player;

import cn.garretix.Message;

public interface OnReceivedCallback {
    void onReceived(String sender, Message msg);
}
