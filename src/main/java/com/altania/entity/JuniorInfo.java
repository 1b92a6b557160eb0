/*
 * One series index group: an initial and the JuniorChildInfo entries under it; JuniorList holds
 * these groups in order.
 */
package com.altania.entity;

import java.util.List;

/**
 * 设置车系选择列表的循环数据
 */
public class JuniorInfo {
    //设置首字母
    private String initials ;
    //设置车系的信息
    private List<JuniorChildInfo> child;

    /**
     * Returns the held list itself, not a copy, so changes made by the caller show through.
     */
    public List<JuniorChildInfo> getChild() {
        return child;
    }

    public String getInitials() {
        return initials;
    }

    public void setChild(List<JuniorChildInfo> child) {
        this.child = child;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }
}
