/*
 * Lists the prizes the user has drawn, with name, description and cover URL; MyPrizeAdapter binds
 * these three fields into each row.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** prize/mine's answer: the prizes the user has drawn. */
public class MyPrizeBean extends CodeAndMessageBean {
    /**
     * Null when missing. MyPrizeAdapter calls size() on the list it is given, so it needs a
     * non-null list.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String prize_name;
        private String description;
        private String cover_url;

        public String getPrize_name() {
            return prize_name;
        }

        public String getDescription() {
            return description;
        }

        public String getCover_url() {
            return cover_url;
        }
    }
}
