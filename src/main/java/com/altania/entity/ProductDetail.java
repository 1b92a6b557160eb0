/*
 * Gathers related values in one object: two lists of ProductDisplay, an array of news strings,
 * four picture strings, a level, skin data and several fields named is..., all held as text. It
 * has only getters and setters with no checks, so every reference field is null until set.
 */
package com.altania.entity;

import java.util.List;

public class ProductDetail {

    /**
     * shufflingList and shufflingListM share the ProductDisplay type but are separate lists, and
     * setting one leaves the other as it was.
     */
    private List<ProductDisplay> shufflingList;

    /**
     * The array is stored and returned by reference, so a caller that edits the array from getNews
     * changes this object's contents.
     */
    private String[] news;
    private List<ProductDisplay> shufflingListM;
    private String level;
    /**
     * isCache, isUpdateSkin and isInitPayPassword are Strings, not booleans, so callers read them
     * by comparing text.
     */
    private String isCache;
    /**
     * pic1 to pic4 are independent strings; pic4 is declared further down, beside its accessors.
     */
    private String pic1;
    private String skinVersion;//用户皮肤版本号
    private String isUpdateSkin;//是否更新
    private String isInitPayPassword;//是否设置支付密码

    private String pic2;
    private String pic3;
    /**
     * A list of SkinInfo kept apart from skinVersion; nothing here keeps the two in step.
     */
    private List<SkinInfo> skinList;

    public List<ProductDisplay> getShufflingList() {
        return shufflingList;
    }

    public void setShufflingList(List<ProductDisplay> shufflingList) {
        this.shufflingList = shufflingList;
    }

    public String[] getNews() {
        return news;
    }

    public void setNews(String[] news) {
        this.news = news;
    }

    public List<ProductDisplay> getShufflingListM() {
        return shufflingListM;
    }

    public void setShufflingListM(List<ProductDisplay> shufflingListM) {
        this.shufflingListM = shufflingListM;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getIsCache() {
        return isCache;
    }

    public void setIsCache(String isCache) {
        this.isCache = isCache;
    }

    public String getPic1() {
        return pic1;
    }

    public void setPic1(String pic1) {
        this.pic1 = pic1;
    }

    public String getSkinVersion() {
        return skinVersion;
    }

    public void setSkinVersion(String skinVersion) {
        this.skinVersion = skinVersion;
    }

    public String getIsUpdateSkin() {
        return isUpdateSkin;
    }

    public void setIsUpdateSkin(String isUpdateSkin) {
        this.isUpdateSkin = isUpdateSkin;
    }

    public List<SkinInfo> getSkinList() {
        return skinList;
    }

    public void setSkinList(List<SkinInfo> skinList) {
        this.skinList = skinList;
    }

    public String getIsInitPayPassword() {
        return isInitPayPassword;
    }

    public void setIsInitPayPassword(String isInitPayPassword) {
        this.isInitPayPassword = isInitPayPassword;
    }

    public String getPic2() {
        return pic2;
    }

    public void setPic2(String pic2) {
        this.pic2 = pic2;
    }

    public String getPic3() {
        return pic3;
    }

    public void setPic3(String pic3) {
        this.pic3 = pic3;
    }

    private String pic4;

    public String getPic4() {
        return pic4;
    }

    public void setPic4(String pic4) {
        this.pic4 = pic4;
    }
}
