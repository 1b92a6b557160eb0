/*
 * Holds the two values of an Alipay payment, the order ID and the order string, both kept as
 * unparsed strings with plain accessors.
 */
package com.altania.entity;

/**
 * 支付宝支付参数
 */
public class PayMessageDetail {

    private String orderId;//订单ID
    private String orderStr;//支付宝订单串

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStr() {
        return orderStr;
    }

    public void setOrderStr(String orderStr) {
        this.orderStr = orderStr;
    }
}
