/*
 * One page of news items: the total page count and the UInfoDetail list, each behind a plain
 * getter and setter.
 */
package com.altania.entity;

import java.util.List;

/**
 * 资讯列表数据
 */
public class UInfoList {

    private int pageCount;//总页数
    private List<UInfoDetail> newsList;//资讯

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<UInfoDetail> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<UInfoDetail> newsList) {
        this.newsList = newsList;
    }
}
