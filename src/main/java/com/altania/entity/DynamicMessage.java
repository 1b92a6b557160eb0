/*
 * One post in a circle feed: author, text, pictures, time, distance, owning circle, like and
 * comment counts, and two flags for the current user. It is Serializable, and each field is a
 * String, an int or an ArrayList of Strings, so the whole post can be serialized. EventBusInfo
 * carries a changed instance together with its list position.
 */
package com.altania.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 圈子里的一条动态（帖子）
 */
public class DynamicMessage implements Serializable {

    private String forumPostsId;//动态ID
    private String userId;//发布人ID
    private String name;//发布人昵称
    private String picture;//发布人头像
    private String dynamicText;//动态内容
    /**
     * Declared as ArrayList rather than List, so the field's own type is Serializable; null when
     * never set.
     */
    private ArrayList<String> listPic;//图片
    private String createdDate;//发布时间
    private String distance;//距离
    private String forumId;//所属圈子ID
    private String forumName;//所属圈子名称
    /**
     * An int, unlike the String like count in CommentInfo, so it can be incremented directly when
     * a like is added.
     */
    private int supNum;//点赞数
    private int revNum;//评论数
    /**
     * Flipping this flag and changing supNum are separate setter calls; nothing here keeps them in
     * step, so the caller updates both.
     */
    private int isSup;//是否已点赞 0 否 1 是
    /**
     * Uses the same 0/1 form as isSup; any other value is neither case.
     */
    private int isMine;//是否自己发布 0 否 1 是

    public String getForumPostsId() {
        return forumPostsId;
    }

    public void setForumPostsId(String forumPostsId) {
        this.forumPostsId = forumPostsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDynamicText() {
        return dynamicText;
    }

    public void setDynamicText(String dynamicText) {
        this.dynamicText = dynamicText;
    }

    public ArrayList<String> getListPic() {
        return listPic;
    }

    public void setListPic(ArrayList<String> listPic) {
        this.listPic = listPic;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public int getSupNum() {
        return supNum;
    }

    public void setSupNum(int supNum) {
        this.supNum = supNum;
    }

    public int getRevNum() {
        return revNum;
    }

    public void setRevNum(int revNum) {
        this.revNum = revNum;
    }

    public int getIsSup() {
        return isSup;
    }

    public void setIsSup(int isSup) {
        this.isSup = isSup;
    }

    public int getIsMine() {
        return isMine;
    }

    public void setIsMine(int isMine) {
        this.isMine = isMine;
    }
}
