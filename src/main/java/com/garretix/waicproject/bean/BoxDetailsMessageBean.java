/*
 * Lists the treasures at one point, each with a guid, a place name and an int status that Type
 * names.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** treasure/nearby's answer: the treasures of one point, each with its state. */
public class BoxDetailsMessageBean extends CodeAndMessageBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /** A treasure's status. */
    public enum Type {
        /**
         * Type has one constant, unclaimed with id 0. An int status defaults to 0 when absent, so
         * an unset status reads the same as unclaimed.
         */
        unclaimed(0);

        private int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static class DataBean {
        private String guid;
        private String location;
        private int status;

        public String getGuid() {
            return guid;
        }

        public String getLocation() {
            return location;
        }

        public int getStatus() {
            return status;
        }
    }
}
