/*
 * Holds the user's profile as returned for the account: identity, contact, display data,
 * membership and chat token. It is a plain bean with one getter/setter pair per field and no
 * validation, so all format rules come from whoever fills it. Unlike AllCircleInfo it does not
 * implement Serializable, so it cannot be put in an Intent extra as it stands.
 */
package com.altania.entity;

/**
 * 用户资料
 */
public class AppUserInfo {

    private String userId;//用户ID
    private String phone;//手机号
    private String nickName;//昵称
    private String sex;//性别
    private String signature;//个性签名
    /**
     * Being an int, this reads 0, meaning not verified, when it has never been set.
     */
    private int isRealName;//是否已实名认证 0 否 1 是
    /**
     * Also defaults to 0, meaning no payment password, when it is unset.
     */
    private int isInitPayPassword;//是否已设置支付密码 0 否 1 是
    private String realName;//真实姓名
    private String idCard;//身份证号
    /**
     * A file ID, not an image address; it needs resolving before display.
     */
    private String picture;//头像文件ID
    /**
     * Defaults to 0 when no level is provided.
     */
    private int level;//会员等级
    private String expireDateText;//会员到期日期
    private String promoteCode;//推广码
    /**
     * Kept as a plain string next to the profile data, with no expiry stored here.
     */
    private String rongToken;//融云 token

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public int getIsRealName() {
        return isRealName;
    }

    public void setIsRealName(int isRealName) {
        this.isRealName = isRealName;
    }

    public int getIsInitPayPassword() {
        return isInitPayPassword;
    }

    public void setIsInitPayPassword(int isInitPayPassword) {
        this.isInitPayPassword = isInitPayPassword;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getExpireDateText() {
        return expireDateText;
    }

    public void setExpireDateText(String expireDateText) {
        this.expireDateText = expireDateText;
    }

    public String getPromoteCode() {
        return promoteCode;
    }

    public void setPromoteCode(String promoteCode) {
        this.promoteCode = promoteCode;
    }

    public String getRongToken() {
        return rongToken;
    }

    public void setRongToken(String rongToken) {
        this.rongToken = rongToken;
    }
}
