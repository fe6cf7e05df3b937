/*
 * Holds the wallet answer on two levels. DataBeanX groups each have a title and hold DataBean
 * prizes. Each prize carries an int assort matched by Type, plus a name, description, cover and
 * status.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** wallets/mine's answer: the user's prizes, one group (with its title) per kind. */
public class MyCardBean extends CodeAndMessageBean {
    private List<DataBeanX> data;

    public List<DataBeanX> getData() {
        return data;
    }

    /** The kind of a prize (its assort). */
    public enum Type {
        /**
         * The one named kind is ShiWu with id 1; other assort values have no constant here.
         */
        ShiWu(1);

        private int id;

        Type(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public static class DataBeanX {
        private String title;
        /**
         * The same key name, data, is used inside a group, so both the outer and the inner lists
         * are read with getData().
         */
        private List<DataBean> data;

        public String getTitle() {
            return title;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            /**
             * This is 0 when absent, which matches no Type constant.
             */
            private int assort;
            private String prize_name;
            private String description;
            private String cover_url;
            private int status;

            public int getAssort() {
                return assort;
            }

            public String getPrize_name() {
                return prize_name;
            }

            public String getDescription() {
                return description;
            }

            public String getCover_url() {
                return cover_url;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
