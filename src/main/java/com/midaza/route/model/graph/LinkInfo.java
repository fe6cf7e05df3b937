/*
 * Holds one floor transfer as plain mutable state: two Endpoint objects, their ids as separate
 * strings, a weight and an int move type, with no checks or derived values.
 */
package com.midaza.route.model.graph;

/**
 * A floor transfer (stairs, escalator, lift) between two nodes on different levels, walkable both
 * ways, with its weight and move type.
 */
public class LinkInfo {

    private Endpoint start;
    private Endpoint end;
    /**
     * The id strings are stored apart from the Endpoint fields, and setting one does not update
     * the other.
     */
    private String startId;
    private String endId;
    /**
     * Weight is a Number, so callers may store integer or decimal values and must convert them
     * before comparing.
     */
    private Number weight;
    private int moveType;

    public Endpoint getStart() {
        return start;
    }

    public void setStart(Endpoint start) {
        this.start = start;
    }

    public Endpoint getEnd() {
        return end;
    }

    public void setEnd(Endpoint end) {
        this.end = end;
    }

    public String getStartId() {
        return startId;
    }

    public void setStartId(String startId) {
        this.startId = startId;
    }

    public String getEndId() {
        return endId;
    }

    public void setEndId(String endId) {
        this.endId = endId;
    }

    public Number getWeight() {
        return weight;
    }

    public void setWeight(Number weight) {
        this.weight = weight;
    }

    public int getMoveType() {
        return moveType;
    }

    public void setMoveType(int moveType) {
        this.moveType = moveType;
    }
}
