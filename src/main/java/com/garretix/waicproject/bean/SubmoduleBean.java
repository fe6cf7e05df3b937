/*
 * Holds the parsed sub-module list. Its data splits into a top and a bottom section of the same
 * shape, each with a layout kind, a title and a list of entries holding image, link, guid and
 * title strings. The fields have no setters and carry the JSON keys' snake_case names, so a
 * renamed field stops receiving its value.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** support/subModules's answer: a top and a bottom section of a module list. */
public class SubmoduleBean extends CodeAndMessageBean {
    /**
     * Stays null when the answer has no data object, so check it before reading either section.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private ContentTopBean content_top;
        private ContentBottomBean content_bottom;

        public ContentTopBean getContent_top() {
            return content_top;
        }

        public ContentBottomBean getContent_bottom() {
            return content_bottom;
        }

        /** assort 0: vertical list, 1: horizontal list. */
        public static class ContentTopBean {
            private int assort;
            private String title;
            private List<ContentBean> content;

            public int getAssort() {
                return assort;
            }

            public String getTitle() {
                return title;
            }

            public List<ContentBean> getContent() {
                return content;
            }
        }

        /**
         * Adds nothing to the top section, so both sections are read through the same getters.
         */
        public static class ContentBottomBean extends ContentTopBean {
        }
    }

    public static class ContentBean {
        private String image_url;
        private String link_url;
        private String guid;
        private String title;

        public String getImage_url() {
            return image_url;
        }

        public String getLink_url() {
            return link_url;
        }

        public String getGuid() {
            return guid;
        }

        public String getTitle() {
            return title;
        }
    }
}
