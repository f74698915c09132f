/*
 * Holds one reply to a comment: id, reply type, text, sender name and avatar, recipient name, time
 * and an isSelfReply flag. It has getters only, so Java callers cannot assign its fields.
 */
package com.tallavo.tallavo.javabean;

public class ReplyCommentsBean {

    private int id;
    private int replyType;
    private String replyContent;
    private String fromName;
    private String replyTime;
    private int isSelfReply;
    private String fromHead;
    private String toName;

    public String getToName() {
        return toName;
    }

    public int getId() {
        return id;
    }

    public int getReplyType() {
        return replyType;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getFromName() {
        return fromName;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public int getIsSelfReply() {
        return isSelfReply;
    }

    public String getFromHead() {
        return fromHead;
    }
}
