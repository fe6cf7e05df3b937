/*
 * Holds three plain values read through getters; unlike most answers here it does not extend
 * CodeAndMessageBean, so no code or message is read.
 */
package com.garretix.waicproject.bean;

/** The update check's answer: the newest version code, its APK url and the words shown. */
public class UpdateBean {
    private int version;
    private String url;
    private String tips;

    public int getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getTips() {
        return tips;
    }
}
