/*
 * A single carousel image, holding only its image address as a string with a getter and setter.
 */
package com.altania.entity;

/**
 * 一张轮播图
 */
public class ProductDisplay {

    private String shufflingPhoto;//图片地址

    public String getShufflingPhoto() {
        return shufflingPhoto;
    }

    public void setShufflingPhoto(String shufflingPhoto) {
        this.shufflingPhoto = shufflingPhoto;
    }
}
