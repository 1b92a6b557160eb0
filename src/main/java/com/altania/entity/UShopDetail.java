/*
 * Pairs a list of ProductDisplay with a typeId string.
 */
package com.altania.entity;

import java.util.List;

public class UShopDetail {

    private String typeId;//查询类型
    /**
     * Null until set, and stored and returned by reference, so changes made through the getter
     * show here.
     */
    private List<ProductDisplay> shufflingList;

    public List<ProductDisplay> getShufflingList() {
        return shufflingList;
    }

    public void setShufflingList(List<ProductDisplay> shufflingList) {
        this.shufflingList = shufflingList;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
