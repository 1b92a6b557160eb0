/*
 * Holds one page of the activity list, the total page count used for paging, and the carousel
 * items shown above the list.
 */
package com.altania.entity;

import java.util.List;

/**
 * 活动列表数据
 */
public class ActivityInfoList {

    /**
     * Zero if the response does not set it.
     */
    private int pageCount;//总页数
    private List<ActivityMessage> actList;//活动列表
    private List<ProductDisplay> shufflingList;//轮播图

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<ActivityMessage> getActList() {
        return actList;
    }

    public void setActList(List<ActivityMessage> actList) {
        this.actList = actList;
    }

    public List<ProductDisplay> getShufflingList() {
        return shufflingList;
    }

    public void setShufflingList(List<ProductDisplay> shufflingList) {
        this.shufflingList = shufflingList;
    }
}
