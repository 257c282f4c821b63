/*
 * Carries the parsed outcome of a login call as serializable plain fields: a status line, a
 * message, an error code and, on success, a token.
 */
package com.jalnorio.common.download.model;

import java.io.Serializable;

public class LoginOpResult implements Serializable{

    private static final long serialVersionUID = 1L;

    // 状态行
    private String statusLine;
    
    //返回消息
    private String msg;
    
    //错误代码
    private String errorCode;
    
    //成功返回唯一标识
    private String token;

    public String getStatusLine() {
        return statusLine;
    }

    public void setStatusLine(String statusLine) {
        this.statusLine = statusLine;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Labels the error code as error_code and the class as LoginOpresult, so any text matched
     * against this output must use those spellings.
     */
    @Override
    public String toString() {
        return "LoginOpresult [statusLine=" + statusLine + ", msg=" + msg
                + ", error_code=" + errorCode + ", token=" + token + "]";
    }   
    
}
