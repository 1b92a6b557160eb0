/*
 * One page of posts together with the total page count.
 */
package com.altania.entity;

import java.util.List;

/**
 * 动态列表数据
 */
public class DynamicMessageList {

    /**
     * Reads 0 when unset, so a page-count check stops loading more pages.
     */
    private int pageCount;//总页数
    private List<DynamicMessage> forumPostsList;//动态

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<DynamicMessage> getForumPostsList() {
        return forumPostsList;
    }

    public void setForumPostsList(List<DynamicMessage> forumPostsList) {
        this.forumPostsList = forumPostsList;
    }
}
