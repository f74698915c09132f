package com.tallavo.tallavo.javabean;

/**
 * One recommended user, filled by parsing. id is the user's id.
 */
public class RecommendListBean {

    private int id;
    private String nickName;
    private String headUrl;

    public int getId() {
        return id;
    }
    public String getNickName() {
        return nickName;
    }
    public String getHeadUrl() {
        return headUrl;
    }
}
