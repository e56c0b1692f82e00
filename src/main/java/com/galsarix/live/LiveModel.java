/*
 * A serializable bag of live room settings with no logic; being Serializable lets it travel whole
 * inside an Intent extra. Every field starts as null or 0 until set. No serialVersionUID is
 * declared, so the JVM computes one from the class shape, and a changed class rejects copies
 * serialized earlier.
 */
package com.galsarix.live;

import java.io.Serializable;

/**
 * 直播间信息：由页面传入，LiveActivity 从 extra "live" 读取
 */
public class LiveModel implements Serializable {

    private String roomId;
    private String loginId;
    private String userName;
    private String token;
    private int role;
    private String teacherName;
    private String introduce;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
