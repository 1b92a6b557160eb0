/*
 * Top-level brand list: brandList holds the BrandClassifyInfo initial groups, while greedList is a
 * separate flat list of UserEntity items kept outside those groups.
 */
package com.altania.entity;

import java.util.List;

/**
 * 构建车型列表
 */
public class VehicleBrandInfo {
    //设置车型的循环列表
    private List<BrandClassifyInfo> brandList;
    //设置热门车型
    private List<UserEntity> greedList;

    public List<BrandClassifyInfo> getBrandList() {
        return brandList;
    }

    public List<UserEntity> getGreedList() {
        return greedList;
    }

    public void setBrandList(List<BrandClassifyInfo> brandList) {
        this.brandList = brandList;
    }

    public void setGreedList(List<UserEntity> greedList) {
        this.greedList = greedList;
    }
}
