/*
 * A plain holder, filled through setters and read through getters. It does no parsing or checking
 * itself, so each section is whatever object was last set.
 */
package com.midaza.gl.style.config;

import android.graphics.Color;

/**
 * The parsed style file: background and one config per map layer kind.
 */
public class StyleConfig {
    private String backgroundImage;
    /**
     * The background colour starts as white and the background image as null until set.
     */
    private int backgroundColor = Color.WHITE;
    /**
     * The section configs stay null until set, so a caller that reads a section early gets null.
     * The section classes themselves are different: they turn a null JSON object into their
     * fallbacks.
     */
    private FrameConfig frame;
    private AreaConfig area;
    private AreaTextConfig areaText;
    private FacilityConfig facility;
    private NavigationLayerConfig navigationLayer;

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public FrameConfig getFrame() {
        return frame;
    }

    public void setFrame(FrameConfig frame) {
        this.frame = frame;
    }

    public AreaConfig getArea() {
        return area;
    }

    public void setArea(AreaConfig area) {
        this.area = area;
    }

    public AreaTextConfig getAreaText() {
        return areaText;
    }

    public void setAreaText(AreaTextConfig areaText) {
        this.areaText = areaText;
    }

    public FacilityConfig getFacility() {
        return facility;
    }

    public void setFacility(FacilityConfig facility) {
        this.facility = facility;
    }

    public NavigationLayerConfig getNavigationLayer() {
        return navigationLayer;
    }

    public void setNavigationLayer(NavigationLayerConfig navigationLayer) {
        this.navigationLayer = navigationLayer;
    }
}
