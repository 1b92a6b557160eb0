/*
 * One bill entry: title, amount and time, each kept as the text received.
 */
package com.altania.entity;

/**
 * 账单列表里的一条记录
 */
public class BillInfo {

    private String title;//账单名称
    /**
     * A String, so totals or comparisons need parsing first, and a malformed value fails only
     * where it is parsed.
     */
    private String amount;//金额
    private String createdDate;//时间

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
