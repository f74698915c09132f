/*
 * Holds one talk in a list: its content, picture URLs, love and comment counts, author nickname
 * and avatar, publish time, the avatars of users who loved it, and several int flags. Getters and
 * setters store values as given.
 */
package com.tallavo.tallavo.javabean;

import java.util.List;

public class HotListItemBean {
    private int id;
    private int userId;
    private String talkContent;
    /**
     * loveCount is independent of loveHeads, and nothing keeps the count equal to the list size.
     */
    private int loveCount;
    private int commentCount;
    /**
     * isLoved, isShow, isDelete and isFollowed are ints that start at 0. No setter checks their
     * values.
     */
    private int isLoved;
    private int reportCount;
    private int isShow;
    /**
     * talkPics and loveHeads are null until set, and their getters return the stored list itself,
     * so a caller that changes it changes this bean.
     */
    private List<String> talkPics;
    private String nickName;
    /**
     * publishTime is kept as an unparsed String.
     */
    private String publishTime;
    private String headUrl;
    private List<String> loveHeads;
    private int isDelete;
    private int isFollowed;

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public int getIsDelete() {
        return isDelete;
    }
    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public List<String> getLoveHeads() {
        return loveHeads;
    }

    public void setIsLoved(int isLoved) {
        this.isLoved = isLoved;
    }

    public void setLoveHeads(List<String> loveHeads) {
        this.loveHeads = loveHeads;
    }

    public int getIsLoved() {
        return isLoved;
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public void setTalkContent(String talkContent) {
        this.talkContent = talkContent;
    }
    public void setLoveCount(int loveCount) {
        this.loveCount = loveCount;
    }
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }
    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }
    public void setTalkPics(List<String> talkPics) {
        this.talkPics = talkPics;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public int getId() {
        return id;
    }
    public int getUserId() {
        return userId;
    }
    public String getTalkContent() {
        return talkContent;
    }
    public int getLoveCount() {
        return loveCount;
    }
    public int getCommentCount() {
        return commentCount;
    }
    public int getReportCount() {
        return reportCount;
    }
    public int getIsShow() {
        return isShow;
    }
    public List<String> getTalkPics() {
        return talkPics;
    }
    public String getNickName() {
        return nickName;
    }
    public String getPublishTime() {
        return publishTime;
    }
    public String getHeadUrl() {
        return headUrl;
    }
}
