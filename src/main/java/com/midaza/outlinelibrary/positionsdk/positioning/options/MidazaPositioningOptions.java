/*
 * Carries optional positioning settings, each paired with a flag that tells whether it was set.
 * Every setter stores its value and raises its flag, and nothing lowers a flag, so a value counts
 * as supplied for the rest of the object's life. Callers should test hasX() before getX(), because
 * an unset int reads 0, an unset double 0.0 and an unset String null. Those look the same as
 * values that were explicitly set to them.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.options;

public final class MidazaPositioningOptions {

    private int major;
    private int minor;
    private String uuid;
    private int period;
    private int invalidTime;
    private String url;
    /**
     * Defaults to false, so isUseCallback alone cannot tell an explicit false from an unset value;
     * hasUseCallback makes that distinction.
     */
    private boolean useCallback = false;
    private double base;
    private int port;
    private int overdue;

    /**
     * All flags start false, and only the matching setter turns each one true.
     */
    private boolean hasMajor = false;
    private boolean hasMinor = false;
    private boolean hasUUID = false;
    private boolean hasPeriod = false;
    private boolean hasValidTime = false;
    private boolean hasUrl = false;
    private boolean hasBase = false;
    private boolean hasUseCallback = false;
    private boolean hasPort = false;
    private boolean hasOverdue = false;

    public double getBase() {
        return base;
    }

    public int getInvalidTime() {
        return invalidTime;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getOverdue() {
        return overdue;
    }

    public int getPeriod() {
        return period;
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean hasBase() {
        return hasBase;
    }

    public boolean hasMajor() {
        return hasMajor;
    }

    public boolean hasMinor() {
        return hasMinor;
    }

    public boolean hasOverdue() {
        return hasOverdue;
    }

    public boolean hasPeriod() {
        return hasPeriod;
    }

    public boolean hasPort() {
        return hasPort;
    }

    public boolean hasUUID() {
        return hasUUID;
    }

    public boolean hasUrl() {
        return hasUrl;
    }

    public boolean hasUseCallback() {
        return hasUseCallback;
    }

    public boolean hasValidTime() {
        return hasValidTime;
    }

    public boolean isUseCallback() {
        return useCallback;
    }

    public void setBase(double base) {
        this.base = base;
        this.hasBase = true;
    }

    /**
     * The parameter is named validTime, but it is stored in invalidTime and raises hasValidTime.
     * Callers therefore pair hasValidTime() with getInvalidTime().
     */
    public void setInvalidTime(int validTime) {
        this.hasValidTime = true;
        this.invalidTime = validTime;
    }

    public void setMajor(int major) {
        this.major = major;
        this.hasMajor = true;
    }

    public void setMinor(int minor) {
        this.minor = minor;
        this.hasMinor = true;
    }

    public void setOverdue(int overdue) {
        this.overdue = overdue;
        hasOverdue = true;
    }

    public void setPeriod(int period) {
        this.period = period;
        this.hasPeriod = true;
    }

    public void setPort(int port) {
        this.port = port;
        hasPort = true;
    }

    public void setUrl(String url) {
        this.url = url;
        this.hasUrl = true;
    }

    public void setUseCallback(boolean useCallback) {
        this.hasUseCallback = true;
        this.useCallback = useCallback;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        this.hasUUID = true;
    }

}
