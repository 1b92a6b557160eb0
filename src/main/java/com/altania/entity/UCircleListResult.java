/*
 * Plain holder for the all-circles-by-category reply, carrying code, msg and an AllCircleInfoList
 * payload.
 */
package com.altania.entity;

/**
 * 全部圈子（按分类）接口的返回
 */
public class UCircleListResult {

    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    /**
     * Null until setData runs, whatever the code value says.
     */
    private AllCircleInfoList data;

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

    public AllCircleInfoList getData() {
        return data;
    }

    public void setData(AllCircleInfoList data) {
        this.data = data;
    }
}
