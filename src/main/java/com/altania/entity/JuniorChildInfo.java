/*
 * Holds one series entry, a display name and its uniacid; JuniorInfo groups lists of these and
 * JuniorClassifyInfo wraps a single one with its initial.
 */
package com.altania.entity;

/**
 *构建车系信息
 */
public class JuniorChildInfo {
    private String juniorName;
    private String uniacid;

    public String getJuniorName() {
        return juniorName;
    }

    public String getUniacid() {
        return uniacid;
    }

    public void setJuniorName(String juniorName) {
        this.juniorName = juniorName;
    }

    public void setUniacid(String uniacid) {
        this.uniacid = uniacid;
    }
}
