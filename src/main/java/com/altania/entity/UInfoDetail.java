/*
 * One news item: ID, title, picture file ID, read count and publish time, all strings behind plain
 * getters and setters.
 */
package com.altania.entity;

/**
 * 一条资讯
 */
public class UInfoDetail {

    private String newsId;//资讯ID
    private String newsTitle;//标题
    private String newsPhoto;//图片文件ID
    /**
     * The read count is text, so showing it needs no conversion but adding to it needs parsing
     * first, for example "120" becomes 120.
     */
    private String newsVolume;//阅读量
    /**
     * The publish time is kept as the string that was set, with no date parsing here.
     */
    private String createdDate;//发布时间

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public String getNewsPhoto() {
        return newsPhoto;
    }

    public void setNewsPhoto(String newsPhoto) {
        this.newsPhoto = newsPhoto;
    }

    public String getNewsVolume() {
        return newsVolume;
    }

    public void setNewsVolume(String newsVolume) {
        this.newsVolume = newsVolume;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
