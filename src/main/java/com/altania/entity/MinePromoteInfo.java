/*
 * One promotion record: the promoted user's phone, the commission amount, a note and a date, all
 * kept as text.
 */
package com.altania.entity;

/**
 * 一条推广记录
 */
public class MinePromoteInfo {

    private String phone;//被推广人手机号
    /**
     * A String amount; summing records needs each amount parsed first.
     */
    private String fAmount;//返佣金额
    private String context;//说明
    /**
     * A date string as received; sorting it as text matches time order only if the format allows
     * that.
     */
    private String date;//时间

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getfAmount() {
        return fAmount;
    }

    public void setfAmount(String fAmount) {
        this.fAmount = fAmount;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
