/*
 * Reply of the post-comment call, with the newly created comment in data.
 */
package com.altania.entity;

/**
 * 发表评论接口的返回，data 为新评论
 */
public class CommentReturnResult {

    /**
     * A missing code reads as 0, which is the success value.
     */
    private int code;//0 成功，1 失败，100/101 需重新登录
    private String msg;//提示信息
    private CommentInfo data;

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

    public CommentInfo getData() {
        return data;
    }

    public void setData(CommentInfo data) {
        this.data = data;
    }
}
