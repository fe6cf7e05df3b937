/*
 * Holds the history-scene detail answer: the CodeAndMessageBean envelope plus one DataBean with
 * the title, picture, text, place name and the picture of the scene's position.
 */
package com.garretix.waicproject.bean;

/** HistoryScenes/info's answer: one history scene, its story and where it stands. */
public class ARHistoryDetailsBean extends CodeAndMessageBean {
    /**
     * Stays null when nothing fills it, so read it only after checking the envelope.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String image_url;
        private String content;
        private String location;
        private String position_image_url;

        public String getTitle() {
            return title;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getContent() {
            return content;
        }

        public String getLocation() {
            return location;
        }

        public String getPosition_image_url() {
            return position_image_url;
        }
    }
}
