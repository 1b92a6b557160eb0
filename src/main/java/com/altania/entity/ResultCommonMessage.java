package com.altania.entity;

/**
 * 通用接口返回，只带 code 和 msg
 */
public class ResultCommonMessage {

    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息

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
}
