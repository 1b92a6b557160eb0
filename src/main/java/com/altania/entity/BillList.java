/*
 * One page of bills together with the total number of pages.
 */
package com.altania.entity;

import java.util.List;

/**
 * 账单列表数据
 */
public class BillList {

    /**
     * Defaults to 0 if unset, so a loop that loads while page < pageCount loads nothing more.
     */
    private int pageCount;//总页数
    private List<BillInfo> list;//账单

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<BillInfo> getList() {
        return list;
    }

    public void setList(List<BillInfo> list) {
        this.list = list;
    }
}
