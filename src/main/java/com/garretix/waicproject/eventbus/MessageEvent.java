/*
 * A mutable holder posted through EventBus: setType stores a MessageType id, and setString or
 * setaBoolean stores the payload.
 */
package com.garretix.waicproject.eventbus;

/**
 * One EventBus message: its MessageType id, and the text or flag it carries.
 */
public class MessageEvent {
    private int type;
    private String string;
    /**
     * Can be set but not read here, since the class has no getter for it.
     */
    private boolean aBoolean;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getString() {
        return string;
    }

    public void setString(String string) {
        this.string = string;
    }

    public void setaBoolean(boolean aBoolean) {
        this.aBoolean = aBoolean;
    }
}
