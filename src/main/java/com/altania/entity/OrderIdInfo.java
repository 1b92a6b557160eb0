/*
 * Wraps the id of a newly created order, returned in the balance payment reply.
 */
package com.altania.entity;

/**
 * 下单后返回的订单号
 */
public class OrderIdInfo {

    private String orderId;//订单ID

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
