/*
 * Holds one comment on a talk: its ids, text, reply count, author nickname and avatar, and time.
 * Plain getters and setters store values unchecked.
 */
package com.tallavo.tallavo.javabean;

public class CommentListItem {

    private int id;
    /**
     * talkId and userId are int here, while AccountDetailBean keeps userId as a String, so
     * comparing ids across the two needs a conversion.
     */
    private int talkId;
    private int userId;
    private String commentContent;
    private int replyCount;
    /**
     * isSelfComment is an int that starts at 0. This class gives no meaning to its values.
     */
    private int isSelfComment;
    private String nickName;
    private String headUrl;
    /**
     * commentTime is kept as an unparsed String.
     */
    private String commentTime;

    public void setId(int id) {
        this.id = id;
    }
    public void setTalkId(int talkId) {
        this.talkId = talkId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }
    public void setIsSelfComment(int isSelfComment) {
        this.isSelfComment = isSelfComment;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
    public void setCommentTime(String commentTime) {
        this.commentTime = commentTime;
    }

    public int getId() {
        return id;
    }
    public int getTalkId() {
        return talkId;
    }
    public int getUserId() {
        return userId;
    }
    public String getCommentContent() {
        return commentContent;
    }
    public int getReplyCount() {
        return replyCount;
    }
    public int getIsSelfComment() {
        return isSelfComment;
    }
    public String getNickName() {
        return nickName;
    }
    public String getHeadUrl() {
        return headUrl;
    }
    public String getCommentTime() {
        return commentTime;
    }
}
