/*
 * Holds a route request: one starting point, given as a floor string plus x and y doubles, and a
 * list of destinations, each a ToBean with its own id, floor and coordinates. Every field is a
 * plain mutable value read and written through accessors with no checks, so from_x and from_y
 * start at 0.0 and to starts as null.
 */
package com.midaza.outlinelibrary.bean;

import java.util.List;

public class RoadNetRequestBean {
    private String from_floor;
    private double from_x;
    private double from_y;
    /**
     * Null until setTo is called; the list reference is stored as passed, so later changes the
     * caller makes to that list show up here.
     */
    private List<ToBean> to;

    public String getFrom_floor() {
        return from_floor;
    }

    public void setFrom_floor(String from_floor) {
        this.from_floor = from_floor;
    }

    public double getFrom_x() {
        return from_x;
    }

    public void setFrom_x(double from_x) {
        this.from_x = from_x;
    }

    public double getFrom_y() {
        return from_y;
    }

    public void setFrom_y(double from_y) {
        this.from_y = from_y;
    }

    public List<ToBean> getTo() {
        return to;
    }

    public void setTo(List<ToBean> to) {
        this.to = to;
    }

    /**
     * One destination entry; its fields are set apart from the start fields and are just as
     * unchecked.
     */
    public static class ToBean {
        private String id;
        private String to_floor;
        private double to_x;
        private double to_y;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTo_floor() {
            return to_floor;
        }

        public void setTo_floor(String to_floor) {
            this.to_floor = to_floor;
        }

        public double getTo_x() {
            return to_x;
        }

        public void setTo_x(double to_x) {
            this.to_x = to_x;
        }

        public double getTo_y() {
            return to_y;
        }

        public void setTo_y(double to_y) {
            this.to_y = to_y;
        }
    }
}
