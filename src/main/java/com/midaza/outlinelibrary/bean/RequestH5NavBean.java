/*
 * Carries two points for a navigation request, each a floor id with x and y. They are held in the
 * nested EPositionBean and SPositionBean classes, which have the same fields but are distinct
 * types. The outer accessors are named getEPosition and getSPosition, while the fields are
 * ePosition and sPosition.
 */
package com.midaza.outlinelibrary.bean;

public class RequestH5NavBean {

    /**
     * Both positions are null until set, so a reader must check before calling getFloorId or getX.
     */
    private EPositionBean ePosition;
    private SPositionBean sPosition;

    public EPositionBean getEPosition() {
        return ePosition;
    }

    public SPositionBean getSPosition() {
        return sPosition;
    }

    public void setEPosition(EPositionBean ePosition) {
        this.ePosition = ePosition;
    }

    public void setSPosition(SPositionBean sPosition) {
        this.sPosition = sPosition;
    }

    public static class EPositionBean {

        private String floorId;
        /**
         * Unset coordinates read 0.0, so a position that was created but never filled still
         * reports a point.
         */
        private double x;
        private double y;

        public String getFloorId() {
            return floorId;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public void setFloorId(String floorId) {
            this.floorId = floorId;
        }

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    }

    public static class SPositionBean {

        private String floorId;
        private double x;
        private double y;

        public String getFloorId() {
            return floorId;
        }

        public double getX() {
            return x;
        }

        public double getY() {
            return y;
        }

        public void setFloorId(String floorId) {
            this.floorId = floorId;
        }

        public void setX(double x) {
            this.x = x;
        }

        public void setY(double y) {
            this.y = y;
        }
    }
}
