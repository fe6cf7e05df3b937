/*
 * Wraps the treasure state in the shared code-and-message answer: energy, an int first-visit flag
 * and one int state per box. The two enums name values to compare these ints with through getId.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** treasure/mine's answer: the user's energy, whether this is the first visit and each box's state. */
public class XunBaoMessageBean extends CodeAndMessageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Names only the value 1 for is_first; any other value has no constant.
     */
    public enum IsFirst {
        TRUE(1);

        private int id;

        IsFirst(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /** The state of one box in draw_status. */
    public enum BoxState {
        /**
         * Names only the value 1 for a draw_status entry; other states have no constant here.
         */
        NOT_RECEIVED(1);

        private int id;

        BoxState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static class DataBean {
        private int energy;
        private int is_first;
        private List<Integer> draw_status;

        public int getEnergy() {
            return energy;
        }

        public int getIs_first() {
            return is_first;
        }

        public List<Integer> getDraw_status() {
            return draw_status;
        }
    }
}
