/*
 * Top-level container for the model index, holding the SpecificInfo groups in the order they were
 * set.
 */
package com.altania.entity;

import java.util.List;

public class SpecificList {
    //设置车型的循环列表
    private List<SpecificInfo> specificList;

    public List<SpecificInfo> getSpecificList() {
        return specificList;
    }

    public void setSpecificList(List<SpecificInfo> specificList) {
        this.specificList = specificList;
    }
}
