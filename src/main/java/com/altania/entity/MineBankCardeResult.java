/*
 * Reply of the bound bank card call, with the card list in data.
 */
package com.altania.entity;

/**
 * 我的银行卡列表接口的返回
 */
public class MineBankCardeResult {

    /**
     * Defaults to 0 when never set, which matches success.
     */
    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    private BankCardList data;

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

    public BankCardList getData() {
        return data;
    }

    public void setData(BankCardList data) {
        this.data = data;
    }
}
