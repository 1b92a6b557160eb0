/*
 * Describes one activity entry: its name, text, time and status as display strings, an image given
 * as a file ID, and the address of its detail page. It is a plain bean with one getter/setter pair
 * per field and no checks.
 */
package com.altania.entity;

/**
 * 一条活动
 */
public class ActivityMessage {

    private String name;//活动名称
    /**
     * The image is referenced by a file ID, not a full address, so it has to be resolved before
     * loading.
     */
    private String logo;//图片文件ID
    private String showText;//内容文字
    private String showTime;//活动时间
    private String activeDes;//当前状态：未开始/报名中/报名结束...
    private String htmlUrl;//活动详情页地址

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getActiveDes() {
        return activeDes;
    }

    public void setActiveDes(String activeDes) {
        this.activeDes = activeDes;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }
}
