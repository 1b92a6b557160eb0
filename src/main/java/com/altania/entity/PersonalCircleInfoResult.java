/*
 * Plain holder for the personal profile reply: status code, message and a PersonalCrcleInfo
 * payload.
 */
package com.altania.entity;

/**
 * 个人主页资料接口的返回
 */
public class PersonalCircleInfoResult {

    /**
     * As an int, code reads 0 when never set, the same value the field comment lists for success.
     */
    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    private PersonalCrcleInfo data;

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

    public PersonalCrcleInfo getData() {
        return data;
    }

    public void setData(PersonalCrcleInfo data) {
        this.data = data;
    }
}
