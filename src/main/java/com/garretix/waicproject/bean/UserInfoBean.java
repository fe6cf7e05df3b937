/*
 * Wraps the profile in the shared code-and-message answer, with nickname, avatar and mobile under
 * data.
 */
package com.garretix.waicproject.bean;

/** The signed-in user's profile, as profile/info answers it and SPUtile stores it. */
public class UserInfoBean extends CodeAndMessageBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String avatar;
        private String mobile;

        public String getNickname() {
            return nickname;
        }

        /**
         * Only nickname and avatar have setters, so a changed name or photo can be written into
         * the held profile; mobile stays as parsed.
         */
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }
    }
}
