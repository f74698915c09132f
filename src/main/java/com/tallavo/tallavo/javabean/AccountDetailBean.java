/*
 * Holds one user's account details: id, mobile, nickname, avatar URL, follow counts, love and
 * message counts, and three int flags. Every field has a getter and a setter with no checks, so
 * values are stored exactly as given.
 */
package com.tallavo.tallavo.javabean;

public class AccountDetailBean {

    private String userId;
    private String mobile;
    private String nickName;
    private String headUrl;
    /**
     * The two follow counts are held as String, while loveCount and messageCount are int, so code
     * that adds or compares them must convert the strings first.
     */
    private String meFollowCount;
    private String followMeCount;
    /**
     * The flag fields start at 0 and accept any int. Nothing in this class limits them to
     * particular values.
     */
    private int hasLove;
    private int hasFollow;
    private int loveCount;
    private int messageCount;
    private int hasMessage;

    public void setHasMessage(int hasMessage) {
        this.hasMessage = hasMessage;
    }

    public int getHasMessage() {
        return hasMessage;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public int getLoveCount() {
        return loveCount;
    }

    public void setLoveCount(int loveCount) {
        this.loveCount = loveCount;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
    public void setMeFollowCount(String meFollowCount) {
        this.meFollowCount = meFollowCount;
    }
    public void setFollowMeCount(String followMeCount) {
        this.followMeCount = followMeCount;
    }
    public void setHasLove(int hasLove) {
        this.hasLove = hasLove;
    }
    public void setHasFollow(int hasFollow) {
        this.hasFollow = hasFollow;
    }

    public String getUserId() {
        return userId;
    }
    public String getMobile() {
        return mobile;
    }
    public String getNickName() {
        return nickName;
    }
    public String getHeadUrl() {
        return headUrl;
    }
    public String getMeFollowCount() {
        return meFollowCount;
    }
    public String getFollowMeCount() {
        return followMeCount;
    }
    public int getHasLove() {
        return hasLove;
    }
    public int getHasFollow() {
        return hasFollow;
    }
}
