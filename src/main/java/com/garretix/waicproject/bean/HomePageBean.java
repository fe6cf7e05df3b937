/*
 * Models the home-page answer. DataBean groups four lists: banners with a kind and a referenced
 * guid, plain images for ads and scenes, and navigation entries with a title and guid. ImageBean
 * serves both ads_data and scene_data, since each item there carries only an image URL.
 */
package com.garretix.waicproject.bean;

import java.util.List;

/** support/home's answer: banner, ad, scene and navigation entries of the home page. */
public class HomePageBean extends CodeAndMessageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Each list is null, not empty, when the answer leaves it out, so callers must check
         * before iterating.
         */
        private List<BannerDataBean> banner_data;
        private List<ImageBean> ads_data;
        private List<ImageBean> scene_data;
        private List<NavDataBean> nav_data;

        public List<BannerDataBean> getBanner_data() {
            return banner_data;
        }

        public List<ImageBean> getAds_data() {
            return ads_data;
        }

        public List<ImageBean> getScene_data() {
            return scene_data;
        }

        public List<NavDataBean> getNav_data() {
            return nav_data;
        }

        public static class BannerDataBean {
            private String image_url;
            /**
             * An int kind that callers pair with ref_guid; it is 0 when absent.
             */
            private int assort;
            private String ref_guid;
            private String title;

            public String getImage_url() {
                return image_url;
            }

            public int getAssort() {
                return assort;
            }

            public String getRef_guid() {
                return ref_guid;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class ImageBean {
            private String image_url;

            public String getImage_url() {
                return image_url;
            }
        }

        /**
         * Like a banner but with no kind field, only a title and a guid.
         */
        public static class NavDataBean {
            private String image_url;
            private String title;
            private String ref_guid;

            public String getImage_url() {
                return image_url;
            }

            public String getTitle() {
                return title;
            }

            public String getRef_guid() {
                return ref_guid;
            }
        }
    }
}
