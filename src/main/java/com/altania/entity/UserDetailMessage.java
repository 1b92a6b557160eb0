/*
 * Pairs an AppUserInfo with an int dynamicCount.
 */
package com.altania.entity;

public class UserDetailMessage {
    private AppUserInfo user;//用户信息
    /**
     * Reads 0 when never set, the same as a real count of zero.
     */
    private int dynamicCount;//动态数量

    public int getDynamicCount() {
        return dynamicCount;
    }

    public void setDynamicCount(int dynamicCount) {
        this.dynamicCount = dynamicCount;
    }

    public AppUserInfo getUser() {
        return user;
    }

    public void setUser(AppUserInfo user) {
        this.user = user;
    }
}
