/*
 * One page of the FAQ list: a page-count value and the ProblemInfo entries, each behind a plain
 * getter and setter.
 */
package com.altania.entity;

import java.util.List;

/**
 * 常见问题列表数据
 */
public class ProblemDetail {

    private int pageNum;//总页数
    private List<ProblemInfo> list;//问题

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public List<ProblemInfo> getList() {
        return list;
    }

    public void setList(List<ProblemInfo> list) {
        this.list = list;
    }
}
