/*
 * One order in the order list: id, type and status codes, merchant name, logo and phone, amount
 * and time. Each field is a String or an int, so the Serializable object can be serialized whole.
 */
package com.altania.entity;

import java.io.Serializable;

/**
 * 订单列表里的一个订单
 */
public class OrderDetail implements Serializable {

    private String orderId;//订单ID
    /**
     * An int code with no values defined here; if never set it reads 0, the same as a real code 0.
     */
    private int orderType;//订单类型
    /**
     * Likewise an int that defaults to 0 when unset, so a missing status looks the same as status
     * 0.
     */
    private int orderStatus;//订单状态
    private String merchantName;//商户名称
    private String merchantLogo;//商户Logo文件ID
    private String merchantPhone;//商户电话
    /**
     * A String amount shown as received; parse it before any arithmetic.
     */
    private String orderAmount;//订单金额
    private String createdDate;//下单时间

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(String merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantPhone() {
        return merchantPhone;
    }

    public void setMerchantPhone(String merchantPhone) {
        this.merchantPhone = merchantPhone;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
