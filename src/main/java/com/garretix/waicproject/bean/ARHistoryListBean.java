/*
 * An answer envelope holding a list of scenes, each identified by guid and carrying a cover image
 * URL.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** HistoryScenes/all's answer: the history scenes with their covers. */
public class ARHistoryListBean extends CodeAndMessageBean {
    /**
     * Null, not empty, when no list was filled in.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String guid;
        private String cover_url;

        public String getGuid() {
            return guid;
        }

        public String getCover_url() {
            return cover_url;
        }
    }
}
