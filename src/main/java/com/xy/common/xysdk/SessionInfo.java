/*
 * Serializable holder for cached login data: user id and name, session id, login time, a code,
 * phone number, type, status and an enabled flag.
 */
package com.xy.common.xysdk;

import java.io.Serializable;

/**
 * 登录缓存信息
 */
public class SessionInfo implements Serializable {

    /**
     * userId
     */
    String userId;
    /**
     * userName
     */
    String userName;
    /**
     * sessionId
     */
    String sessionId;
    /**
     * 登录时间
     */
    Long time;
    /**
     * 参数
     */
    String code;

    /**
     * 手机号
     */
    String mobile;
    /**
     * Status defaults to "0" with either constructor.
     */
    String status="0";
    String type;
    String enabled;
    public String getSessionId() {
        return sessionId;
    }

    public String getStatus() {
        return status;
    }

    public String getEnabled() {
        return enabled;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * time is a boxed Long and is null when the object is built with the no-argument constructor.
     */
    public Long getTime() {
        return time;
    }

    public String getCode() {
        return code;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Leaves every field except status null.
     */
    public SessionInfo() {}

    /**
     * Fills the login fields and marks the session enabled with "1". sessionId is not set here and
     * stays null until setSessionId.
     */
    public SessionInfo(String userId, String userName, Long time, String mobile, String code, String type) {
        this.userId = userId;
        this.userName = userName;
        this.time = time;
        this.mobile = mobile;
        this.code = code;
        this.type = type;
        this.enabled = "1";
    }



    public void setTime(Long time) {
        this.time = time;
    }
}
