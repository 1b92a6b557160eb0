/*
 * A merchant's services grouped under one category name, holding that name and the ServiceInfo
 * items in it.
 */
package com.altania.entity;

import java.util.List;

/**
 * 商户某一类的服务项目
 */
public class ServiceList {

    private String typeName;//分类名称
    private List<ServiceInfo> list;//服务

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<ServiceInfo> getList() {
        return list;
    }

    public void setList(List<ServiceInfo> list) {
        this.list = list;
    }
}
