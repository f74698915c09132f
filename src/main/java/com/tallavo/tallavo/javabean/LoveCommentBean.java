/*
 * Holds one entry about a love, comment or reply on a talk, with the actor, the talk, the comment
 * and the reply fields. It has getters only and no setters or constructor, so Java callers cannot
 * assign its fields. They stay at defaults unless written by something that sets private fields
 * directly, such as reflection.
 */
package com.tallavo.tallavo.javabean;

public class LoveCommentBean {
    private int id;
    private int userId;
    private String headUrl;
    private String nickName;
    private String loveTime;
    private int talkId;
    /**
     * talkPic is a single String here, while HotListItemBean keeps a list of pictures.
     */
    private String talkPic;
    private String talkContent;
    private int commentId;
    private String commentNick;
    private String commentHead;
    private String commentContent;
    /**
     * The three time fields, loveTime, commentTime and replyTime, are all unparsed Strings.
     */
    private String commentTime;
    private int commentCount;
    private String replyTime;
    private String replyContent;

    public String getCommentHead() {
        return commentHead;
    }

    public String getCommentNick() {
        return commentNick;
    }

    public int getTalkId() {
        return talkId;
    }

    public int getCommentId() {
        return commentId;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public String getCommentTime() {
        return commentTime;
    }

    public int getId() {
        return id;
    }
    public int getUserId() {
        return userId;
    }
    public String getHeadUrl() {
        return headUrl;
    }

    public String getTalkContent() {
        return talkContent;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public int getCommentCount() {
        return commentCount;
    }
    public String getNickName() {
        return nickName;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getTalkPic() {
        return talkPic;
    }

    public String getLoveTime() {
        return loveTime;
    }
}
