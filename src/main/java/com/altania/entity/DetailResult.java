/*
 * Reply of the home data call, with the product detail in data.
 */
package com.altania.entity;

/**
 * 首页数据接口的返回
 */
public class DetailResult {

    /**
     * Defaults to 0, the success value, when nothing sets it.
     */
    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    private ProductDetail data;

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

    public ProductDetail getData() {
        return data;
    }

    public void setData(ProductDetail data) {
        this.data = data;
    }
}
