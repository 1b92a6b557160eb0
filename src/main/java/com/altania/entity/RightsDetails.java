/*
 * One entry of the membership rights list, fixed at construction with a title, a description and
 * an int icon resource ID, read through getters only.
 */
package com.altania.entity;

/**
 * 会员权益列表的一项：标题、说明和图标
 */
public class RightsDetails {

    private String info;//权益标题
    private String content;//权益说明
    private int imgage;//图标资源ID

    public RightsDetails(String info, String content, int imgage) {
        this.info = info;
        this.content = content;
        this.imgage = imgage;
    }

    public String getInfo() {
        return info;
    }

    public String getContent() {
        return content;
    }

    public int getImgage() {
        return imgage;
    }
}
