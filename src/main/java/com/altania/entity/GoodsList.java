/*
 * One page of products together with the total page count.
 */
package com.altania.entity;

import java.util.List;

/**
 * 商品列表数据
 */
public class GoodsList {

    /**
     * Defaults to 0 if unset, so paging that continues while page < pageCount stops.
     */
    private int pageCount;//总页数
    private List<GoodsDetail> productList;//商品

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List<GoodsDetail> getProductList() {
        return productList;
    }

    public void setProductList(List<GoodsDetail> productList) {
        this.productList = productList;
    }
}
