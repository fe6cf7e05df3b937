/*
 * Holds the parsed detail page of one module: a banner, an optional bottom button, a subtitle, a
 * navigation block with time, address and coordinates, a store list and description sections. Each
 * section holds intro blocks, and a block's assort decides whether its content string or its items
 * list is the part to read. Nothing here checks the values; every getter returns what was parsed,
 * which is null or 0 for absent keys.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** support/modules's answer: one module's detail page. */
public class SubmoduleDetailsBean extends CodeAndMessageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String banner_url;
        private ButtonBean button;
        private String sub_title;
        private NavigationBean navigation;
        private List<SupportStoresBean> support_stores;
        private List<DescriptionBean> description;

        public String getBanner_url() {
            return banner_url;
        }

        public ButtonBean getButton() {
            return button;
        }

        public String getSub_title() {
            return sub_title;
        }

        public NavigationBean getNavigation() {
            return navigation;
        }

        public List<SupportStoresBean> getSupport_stores() {
            return support_stores;
        }

        public List<DescriptionBean> getDescription() {
            return description;
        }

        /** assort 1 shows the bottom button. */
        public static class ButtonBean {
            /**
             * A missing key reads as 0, which is not the value that shows the button.
             */
            private int assort;
            private String text;
            private String link_url;

            public int getAssort() {
                return assort;
            }

            public String getText() {
                return text;
            }

            public String getLink_url() {
                return link_url;
            }
        }

        public static class NavigationBean {
            private String activity_time;
            private String address;
            /**
             * These coordinates are doubles, while the stores' coordinates are strings; absent
             * keys read as 0.0, not null.
             */
            private double longitude;
            private double latitude;

            public String getActivity_time() {
                return activity_time;
            }

            public String getAddress() {
                return address;
            }

            public double getLongitude() {
                return longitude;
            }

            public double getLatitude() {
                return latitude;
            }
        }

        /** A store; its point is WGS-84, as text. */
        public static class SupportStoresBean {
            /**
             * As text they pass straight to Tools' map-route methods, which take strings; an
             * absent value stays null rather than 0.
             */
            private String latitude;
            private String longitude;
            private String floor;
            private String address;

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public String getFloor() {
                return floor;
            }

            public String getAddress() {
                return address;
            }
        }

        /**
         * One titled section of the description; its intro blocks keep the list's order.
         */
        public static class DescriptionBean {
            private String title;
            private List<IntroBean> intro;

            public String getTitle() {
                return title;
            }

            public List<IntroBean> getIntro() {
                return intro;
            }

            /** assort 0: text, 1: image URL, 2: items. */
            public static class IntroBean {
                /**
                 * A block without the key reads as 0, the text kind.
                 */
                private int assort;
                private String content;
                /**
                 * Read for the items kind; for the other kinds, content carries the value.
                 */
                private List<Items> items;

                public int getAssort() {
                    return assort;
                }

                public String getContent() {
                    return content;
                }

                public List<Items> getItems() {
                    return items;
                }

                /**
                 * One titled line in an items block: i_title and its i_content text.
                 */
                public static class Items {
                    private String i_title;
                    private String i_content;

                    public String getI_title() {
                        return i_title;
                    }

                    public String getI_content() {
                        return i_content;
                    }
                }
            }
        }
    }
}
