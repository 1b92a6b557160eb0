/*
 * One page of a user's posts: the total page count plus the DynamicMessage items, both exposed
 * through plain getters and setters.
 */
package com.altania.entity;

import java.util.List;

/**
 * 个人主页动态列表数据
 */
public class PersonalCircleMessageList {

    private int pageCount;//总页数
    /**
     * The setter stores the list reference as given and the getter returns that same reference.
     */
    private List<DynamicMessage> dynamicMessageList;//动态

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<DynamicMessage> getDynamicMessageList() {
        return dynamicMessageList;
    }

    public void setDynamicMessageList(List<DynamicMessage> dynamicMessageList) {
        this.dynamicMessageList = dynamicMessageList;
    }
}
