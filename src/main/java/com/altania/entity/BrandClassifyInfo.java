/*
 * Groups brand entries under one index initial: initials is the heading and child holds the
 * UserEntity items listed under it, and VehicleBrandInfo keeps a list of these groups.
 */
package com.altania.entity;

import java.util.List;

/**
 * 设置车型选择列表的循环数据
 */
public class BrandClassifyInfo {
    //设置首字母
    private String initials;
    //设置品牌的信息
    private List<UserEntity> child;

    public List<UserEntity> getChild() {
        return child;
    }

    public String getInitials() {
        return initials;
    }

    public void setChild(List<UserEntity> child) {
        this.child = child;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }
}
