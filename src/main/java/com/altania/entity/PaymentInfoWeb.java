/*
 * Holds five text fields (uuid, payChannel, productStr, receiveMark, productNumStr) with plain
 * getters and setters. Nothing checks or converts them: each stays null until set and is returned
 * exactly as stored.
 */
package com.altania.entity;

public class PaymentInfoWeb {
    private String uuid;
    private String payChannel;
    /**
     * productStr and productNumStr are two separate strings, and nothing here ties one to the
     * other.
     */
    private String productStr;
    private String receiveMark;
    private String productNumStr;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }

    public String getProductStr() {
        return productStr;
    }

    public void setProductStr(String productStr) {
        this.productStr = productStr;
    }

    public String getReceiveMark() {
        return receiveMark;
    }

    public void setReceiveMark(String receiveMark) {
        this.receiveMark = receiveMark;
    }

    public String getProductNumStr() {
        return productNumStr;
    }

    public void setProductNumStr(String productNumStr) {
        this.productNumStr = productNumStr;
    }

}
