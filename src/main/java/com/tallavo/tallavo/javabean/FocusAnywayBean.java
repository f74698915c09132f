package com.tallavo.tallavo.javabean;

/**
 * One user in a follow list. followRel is the asker's relation to this user: 0 none, 1 the asker
 * follows, 2 both.
 */
public class FocusAnywayBean {

    private String userId;
    private String headUrl;
    private String nickName;
    private int followCount;
    private int followRel;

    public void setFollowRel(int followRel) {
        this.followRel = followRel;
    }

    public String getUserId() {
        return userId;
    }
    public String getHeadUrl() {
        return headUrl;
    }
    public String getNickName() {
        return nickName;
    }
    public int getFollowCount() {
        return followCount;
    }
    public int getFollowRel() {
        return followRel;
    }
}
