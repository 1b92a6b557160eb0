/*
 * Reply of the balance payment call: a status code, a message, and in data the id of the order
 * just created.
 */
package com.altania.entity;

/**
 * 余额支付（下单）接口的返回
 */
public class BalancePaymentResult {

    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    /**
     * Stays null unless setData is called, so check code before reading the order id.
     */
    private OrderIdInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public OrderIdInfo getData() {
        return data;
    }

    public void setData(OrderIdInfo data) {
        this.data = data;
    }
}
