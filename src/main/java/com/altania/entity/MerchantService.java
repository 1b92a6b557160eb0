/*
 * Holds a list of ServiceList entries in serveList, which is null until set and returned without
 * copying.
 */
package com.altania.entity;

import java.util.List;

public class MerchantService {

    private List<ServiceList> serveList;

    public List<ServiceList> getServeList() {
        return serveList;
    }

    public void setServeList(List<ServiceList> serveList) {
        this.serveList = serveList;
    }
}
