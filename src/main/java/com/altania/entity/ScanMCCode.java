/*
 * Holds the fields of one scanned code record: several codes and ids, a phone number, an expiry
 * date and flags. It implements Serializable, so a whole instance can travel as an Intent extra or
 * in a Bundle; every field it holds is an int or a String, and both are serializable.
 */
package com.altania.entity;

import java.io.Serializable;

public class ScanMCCode implements Serializable {

    /**
     * isMay and isAxn are ints that read 0 when not set, while isMine and isBind are Strings, so
     * the flags are read in two different ways.
     */
    private int isMay;
    private int isAxn;
    private String phone;
    private String toCode;
    private String mcCode;
    private String userId;
    private String subsId;
    /**
     * The expiry date is stored as text, and nothing here parses it or checks its format.
     */
    private String expireDate;//:"截止日期",
    private String secretNo;
    private String isMine;
    private String isBind;//是否已绑定


    public String getMcCode() {
        return mcCode;
    }

    public void setMcCode(String mcCode) {
        this.mcCode = mcCode;
    }

    public String getIsBind() {
        return isBind;
    }

    public void setIsBind(String isBind) {
        this.isBind = isBind;
    }

    public String getIsMine() {
        return isMine;
    }

    public void setIsMine(String isMine) {
        this.isMine = isMine;
    }

    public String getToCode() {
        return toCode;
    }

    public void setToCode(String toCode) {
        this.toCode = toCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getIsAxn() {
        return isAxn;
    }

    public void setIsAxn(int isAxn) {
        this.isAxn = isAxn;
    }

    public int getIsMay() {
        return isMay;
    }

    public void setIsMay(int isMay) {
        this.isMay = isMay;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSubsId() {
        return subsId;
    }

    public void setSubsId(String subsId) {
        this.subsId = subsId;
    }

    public String getSecretNo() {
        return secretNo;
    }

    public void setSecretNo(String secretNo) {
        this.secretNo = secretNo;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }
}
