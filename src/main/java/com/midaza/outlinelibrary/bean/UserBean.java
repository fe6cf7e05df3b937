/*
 * Holds per-user values, all as strings: user id, club id, navigation distance, navigation seconds
 * and a save flag. Number-like and flag values are kept as text, so callers must parse them
 * themselves; nothing here validates or converts a value.
 */
package com.midaza.outlinelibrary.bean;

public class UserBean {

    private String userId;
    private String clubId;
    private String naviDistance;
    private String naviSecond;
    private String isSave;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getClubId() {
        return clubId;
    }

    public void setClubId(String clubId) {
        this.clubId = clubId;
    }

    public String getNaviDistance() {
        return naviDistance;
    }

    public void setNaviDistance(String naviDistance) {
        this.naviDistance = naviDistance;
    }

    public String getNaviSecond() {
        return naviSecond;
    }

    public void setNaviSecond(String naviSecond) {
        this.naviSecond = naviSecond;
    }

    public String getIsSave() {
        return isSave;
    }

    public void setIsSave(String isSave) {
        this.isSave = isSave;
    }
}
