/*
 * Carries the photo address of one carousel item.
 */
package com.altania.entity;

/**
 * 活动轮播图的一项
 */
public class ActivityShufflingList {

    private String shufflingPhoto;//图片地址

    public String getShufflingPhoto() {
        return shufflingPhoto;
    }

    public void setShufflingPhoto(String shufflingPhoto) {
        this.shufflingPhoto = shufflingPhoto;
    }
}
