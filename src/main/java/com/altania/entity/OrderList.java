/*
 * Wraps the user's orders; orderList stays null until set.
 */
package com.altania.entity;

import java.util.List;

/**
 * 订单列表数据
 */
public class OrderList {

    private List<OrderDetail> orderList;

    public List<OrderDetail> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<OrderDetail> orderList) {
        this.orderList = orderList;
    }
}
