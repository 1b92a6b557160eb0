/*
 * Reply of the comment list call, with the comments in data.
 */
package com.altania.entity;

/**
 * 动态评论列表接口的返回
 */
public class CommentResult {

    /**
     * Reads 0 if never set, the same value as success.
     */
    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    private CommentList data;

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

    public CommentList getData() {
        return data;
    }

    public void setData(CommentList data) {
        this.data = data;
    }
}
