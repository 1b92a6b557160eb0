/*
 * One comment under a post: its author and text, the time, the like count with the current user's
 * like flag, and the user it replies to.
 */
package com.altania.entity;

/**
 * 动态下的一条评论
 */
public class CommentInfo {

    private String revId;//评论ID
    private String userId;//评论人ID
    private String nickName;//评论人昵称
    private String picture;//评论人头像
    private String revContext;//评论内容
    private String createdDate;//评论时间
    /**
     * Kept as a String, while DynamicMessage keeps its like count as an int, so changing this
     * count after a like means parsing, adding one, and formatting it back.
     */
    private String supNum;//点赞数
    /**
     * A plain int; nothing here limits it to 0 or 1, so toggling needs an explicit 0 or 1.
     */
    private int isSup;//是否已点赞 0 否 1 是
    /**
     * Null unless set; display code has to handle a comment that names no reply target.
     */
    private String rUserId;//被回复人ID
    /**
     * Set and read separately from rUserId, so the two can get out of step.
     */
    private String rNickName;//被回复人昵称

    public String getRevId() {
        return revId;
    }

    public void setRevId(String revId) {
        this.revId = revId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getRevContext() {
        return revContext;
    }

    public void setRevContext(String revContext) {
        this.revContext = revContext;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getSupNum() {
        return supNum;
    }

    public void setSupNum(String supNum) {
        this.supNum = supNum;
    }

    public int getIsSup() {
        return isSup;
    }

    public void setIsSup(int isSup) {
        this.isSup = isSup;
    }

    public String getrUserId() {
        return rUserId;
    }

    public void setrUserId(String rUserId) {
        this.rUserId = rUserId;
    }

    public String getrNickName() {
        return rNickName;
    }

    public void setrNickName(String rNickName) {
        this.rNickName = rNickName;
    }
}
