/*
 * Pairs one ServiceOrderInfo with the list of PurchaseServiceInfo entries under it.
 */
package com.altania.entity;

import java.util.List;

public class PurchaseServiceOrderInfo {
    /**
     * Both fields are null until set, and the list is stored and returned by reference, not
     * copied.
     */
    private List<PurchaseServiceInfo> serviceList;
    private ServiceOrderInfo order;

    public List<PurchaseServiceInfo> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<PurchaseServiceInfo> serviceList) {
        this.serviceList = serviceList;
    }

    public ServiceOrderInfo getOrder() {
        return order;
    }

    public void setOrder(ServiceOrderInfo order) {
        this.order = order;
    }
}
