/*
 * Gives each event kind a fixed int id; MessageEvent stores only that id, so the ids must stay
 * distinct.
 */
package com.garretix.waicproject.eventbus;

/**
 * The kinds of MessageEvent the screens post to each other.
 */
public enum MessageType {
    LOGIN_SUCCESS(1),
    UPDATE_NICK(2),
    UPDATE_PHOTO(3),
    REFRESH_BOX(4);

    private final int id;

    MessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
