/*
 * Reply of the move-car code phone call, which reuses the ScanMCCode type for data.
 */
package com.altania.entity;

/**
 * 挪车码联系电话接口的返回，data 只用到 phone
 */
public class MoveCodePhoneResult {

    /**
     * An unset code reads as 0, the success value.
     */
    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    private ScanMCCode data;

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

    public ScanMCCode getData() {
        return data;
    }

    public void setData(ScanMCCode data) {
        this.data = data;
    }
}
