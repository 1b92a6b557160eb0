/*
 * Product order detail: the ServiceOrderInfo header plus the ProductInfo lines it contains.
 */
package com.altania.entity;

import java.util.List;

/**
 * 商品订单详情数据
 */
public class ProductOrderInfo {

    /**
     * The header type is the same one used for service orders, so status and amount read the same
     * way here.
     */
    private ServiceOrderInfo order;//订单
    private List<ProductInfo> productList;//商品

    public ServiceOrderInfo getOrder() {
        return order;
    }

    public void setOrder(ServiceOrderInfo order) {
        this.order = order;
    }

    public List<ProductInfo> getProductList() {
        return productList;
    }

    public void setProductList(List<ProductInfo> productList) {
        this.productList = productList;
    }
}
