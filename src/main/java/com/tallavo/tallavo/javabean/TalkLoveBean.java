/*
 * Holds one love on a talk: the user's avatar URL, nickname and love time, stored as Strings
 * through plain getters and setters.
 */
package com.tallavo.tallavo.javabean;

public class TalkLoveBean {

    private String headUrl;
    private String nickName;
    private String loveTime;

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setLoveTime(String loveTime) {
        this.loveTime = loveTime;
    }

    public String getHeadUrl() {
        return headUrl;
    }
    public String getNickName() {
        return nickName;
    }
    public String getLoveTime() {
        return loveTime;
    }
}
