package com.tallavo.tallavo.javabean;

/**
 * Login result, filled by parsing. nickName is empty for a user who has not set one yet.
 */
public class AccountInfoBean {

    private String token;
    private String nickName;

    public String getToken() {
        return token;
    }
    public String getNickName() {
        return nickName;
    }
}
