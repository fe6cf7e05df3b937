/*
 * A plain holder with no logic. The navigation code fills it with setters for each update, and
 * callers read it back through the getters. The two node lists are created empty, grow only
 * through the add methods, and keep insertion order. Fields never set keep Java defaults: null for
 * references and 0 for numbers.
 */
package com.midaza.gl.navigation.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One navigation update: the reported position, where it lies on the route, what remains, and the
 * route nodes passed and still ahead.
 */
public class NaviInfo {
    private String floorId;
    /**
     * originalX and originalY are the position as reported, kept apart from onLineX and onLineY.
     */
    private double originalX;
    private double originalY;
    private double distance;
    private double onLineX;
    private double onLineY;
    private double remainLength;
    private double totalRemainLength;
    private PartInfo adsorbPart;
    private ActionState nextAction;
    private String naviTip;
    /**
     * Final and created here, so the lists are never null; an update with no nodes has empty
     * lists.
     */
    private final List<NodeInfo> passedNodes = new ArrayList<>();
    private final List<NodeInfo> unPassedNodes = new ArrayList<>();

    public NaviInfo() {
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public double getOriginalX() {
        return originalX;
    }

    public void setOriginalX(double originalX) {
        this.originalX = originalX;
    }

    public double getOriginalY() {
        return originalY;
    }

    public void setOriginalY(double originalY) {
        this.originalY = originalY;
    }

    /**
     * The position's distance from the route.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getOnLineX() {
        return onLineX;
    }

    public void setOnLineX(double onLineX) {
        this.onLineX = onLineX;
    }

    public double getOnLineY() {
        return onLineY;
    }

    public void setOnLineY(double onLineY) {
        this.onLineY = onLineY;
    }

    /**
     * The length left on the current part of the route.
     */
    public double getRemainLength() {
        return remainLength;
    }

    public void setRemainLength(double remainLength) {
        this.remainLength = remainLength;
    }

    public double getTotalRemainLength() {
        return totalRemainLength;
    }

    public void setTotalRemainLength(double totalRemainLength) {
        this.totalRemainLength = totalRemainLength;
    }

    public PartInfo getAdsorbPart() {
        return adsorbPart;
    }

    public void setAdsorbPart(PartInfo adsorbPart) {
        this.adsorbPart = adsorbPart;
    }

    public void setNextAction(ActionState nextAction) {
        this.nextAction = nextAction;
    }

    public void setNaviTip(String naviTip) {
        this.naviTip = naviTip;
    }

    /**
     * Appends; adding the same node twice stores it twice.
     */
    public void addPassedNode(NodeInfo node) {
        passedNodes.add(node);
    }

    public void addUnPassedNode(NodeInfo node) {
        unPassedNodes.add(node);
    }

    /**
     * Returns the live list, not a copy, so the caller's changes reach this object.
     */
    public List<NodeInfo> getPassedNodeArray() {
        return passedNodes;
    }
}
