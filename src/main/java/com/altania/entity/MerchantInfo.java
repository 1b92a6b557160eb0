/*
 * One page of merchants together with the total page count.
 */
package com.altania.entity;

import java.util.List;

/**
 * 服务商户列表数据
 */
public class MerchantInfo {

    /**
     * Reads 0 when unset, so page-by-page loading that checks it stops early.
     */
    private int pageCount;//总页数
    private List<MerchantList> merchantList;//商户

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<MerchantList> getMerchantList() {
        return merchantList;
    }

    public void setMerchantList(List<MerchantList> merchantList) {
        this.merchantList = merchantList;
    }
}
