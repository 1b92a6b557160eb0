/*
 * Top-level container for the series index; it only holds the JuniorInfo groups and keeps them in
 * whatever order they were set.
 */
package com.altania.entity;

import java.util.List;

/**
 * 构建车系列表（二级）
 */
public class JuniorList {
    //设置车系的循环列表
    private List<JuniorInfo> juniorList;

    public List<JuniorInfo> getJuniorList() {
        return juniorList;
    }

    public void setJuniorList(List<JuniorInfo> juniorList) {
        this.juniorList = juniorList;
    }
}
