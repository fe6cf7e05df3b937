/*
 * Carries one prize under the common envelope: a numeric id, an image URL, a name and a
 * description.
 */
package com.garretix.waicproject.bean;

/** prize/info's answer: the prize a box holds. */
public class ExtractPriseBean extends CodeAndMessageBean {
    /**
     * Null when the answer filled in no data object.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * An int, so it is 0 both when absent and when the server sends 0.
         */
        private int prize_id;
        private String image_url;
        private String prize_name;
        private String description;

        public int getPrize_id() {
            return prize_id;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getPrize_name() {
            return prize_name;
        }

        public String getDescription() {
            return description;
        }
    }
}
