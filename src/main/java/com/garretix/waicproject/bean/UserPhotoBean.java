/*
 * Holds one value, the stored avatar url under data; it does not extend CodeAndMessageBean, so no
 * code or message is read.
 */
package com.garretix.waicproject.bean;

/** setAvatar's answer: the url of the stored avatar. */
public class UserPhotoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String avatar;

        public String getAvatar() {
            return avatar;
        }
    }
}
