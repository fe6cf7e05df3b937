/*
 * Maps each outgoing message kind to the integer code MessageConnection stores in each Message.
 */
package com.garretix.waicproject.tools;

public enum SendMessageID {
    LoadTarget(101), SEND_EZP(107),SEND_EZP_FAIL(108), AGINE_RED_PACKAGE(2011);

    int id;

    public int getId() {
        return id;
    }

    SendMessageID(int id) {
        this.id = id;
    }
}
