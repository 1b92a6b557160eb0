/*
 * Holds one page of CommentInfo entries together with two page counters, pageNum and pageCount.
 */
package com.altania.entity;

import java.util.List;

public class CommentList {
    /**
     * Null until set, so check it before looping over it.
     */
    private List<CommentInfo> revList;
    /**
     * pageCount and pageNum are ints and read as 0 when never set.
     */
    private int pageCount;
    private int pageNum;

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<CommentInfo> getRevList() {
        return revList;
    }

    public void setRevList(List<CommentInfo> revList) {
        this.revList = revList;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }
}
