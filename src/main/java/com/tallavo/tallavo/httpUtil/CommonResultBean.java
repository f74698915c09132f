/*
 * Holds one server reply as a status string, a message string and a payload of any type T, through
 * plain getters and setters. HttpUtil checks bisStatus on it before passing the payload on.
 */
package com.tallavo.tallavo.httpUtil;

public class CommonResultBean<T> {

    private String bisStatus;//状态码
    private String bisMsg;//返回提示
    private T bisObj;//返回参数实体类自己追加泛型

    public void setBisStatus(String bisStatus) {
        this.bisStatus = bisStatus;
    }
    public void setBisMsg(String bisMsg) {
        this.bisMsg = bisMsg;
    }
    public void setBisObj(T bisObj) {
        this.bisObj = bisObj;
    }


    public String getBisStatus() {
        return bisStatus;
    }
    public String getBisMsg() {
        return bisMsg;
    }
    public T getBisObj() {
        return bisObj;
    }
}
