/*
 * Profile data for a personal page: nickname, avatar, page background, sex and signature, all held
 * as strings with plain accessors.
 */
package com.altania.entity;

/**
 * 个人主页资料
 */
public class PersonalCrcleInfo {

    /**
     * Every field is null until its setter runs.
     */
    private String name;//昵称
    private String pricture;//头像
    private String forumPricture;//主页背景图
    /**
     * Sex is kept as a string, not an enum or number, so its values are whatever text was set.
     */
    private String sex;//性别
    private String signature;//个性签名

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPricture() {
        return pricture;
    }

    public void setPricture(String pricture) {
        this.pricture = pricture;
    }

    public String getForumPricture() {
        return forumPricture;
    }

    public void setForumPricture(String forumPricture) {
        this.forumPricture = forumPricture;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
