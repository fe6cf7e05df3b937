/*
 * Wraps the login answer; the token sits one level down, inside data.
 */
package com.garretix.waicproject.bean;

/** code/verify's answer: the token of the new session. */
public class LoginSuccessBean extends CodeAndMessageBean {
    /**
     * Null when the answer has no data object, so calling getData().getToken() would then throw.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
