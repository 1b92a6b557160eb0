/*
 * Pairs a UCircleInfo with an int focusFlag. Until they are set, the flag is 0 and forumInfo is
 * null.
 */
package com.altania.entity;

public class CirclelIntroduce {
    private int focusFlag;
    private UCircleInfo forumInfo;

    public int getFocusFlag() {
        return focusFlag;
    }

    public void setFocusFlag(int focusFlag) {
        this.focusFlag = focusFlag;
    }

    public UCircleInfo getForumInfo() {
        return forumInfo;
    }

    public void setForumInfo(UCircleInfo forumInfo) {
        this.forumInfo = forumInfo;
    }
}
