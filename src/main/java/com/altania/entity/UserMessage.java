/*
 * Holds the login token returned by sign-in, with a plain getter and setter.
 */
package com.altania.entity;

/**
 * 登录返回的数据
 */
public class UserMessage {

    private String token;//登录凭证

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
