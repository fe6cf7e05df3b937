/*
 * Maps each incoming message kind to the integer code returned by getId.
 */
package com.garretix.waicproject.tools;

public enum ReceiveMessageID {
    FoundTarget(103),
    BOX_OPEN(1500),
    RED_PACKAGE_GAME_END(2010);

    int id;

    public int getId(){
        return id;
    }

    ReceiveMessageID(int id){
        this.id=id;
    }
}
