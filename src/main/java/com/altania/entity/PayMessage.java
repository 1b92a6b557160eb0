/*
 * Plain holder for the Alipay order reply, pairing the status code and message with a
 * PayMessageDetail payload.
 */
package com.altania.entity;

/**
 * 支付宝支付下单接口的返回
 */
public class PayMessage {

    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    /**
     * Carries the order ID and order string; it stays null until setData is called.
     */
    private PayMessageDetail data;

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

    public PayMessageDetail getData() {
        return data;
    }

    public void setData(PayMessageDetail data) {
        this.data = data;
    }
}
