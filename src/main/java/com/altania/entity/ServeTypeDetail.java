/*
 * A top-level service category: its name plus the ServeTypeInfo subcategories under it, forming
 * the second level of the category tree.
 */
package com.altania.entity;

import java.util.List;

/**
 * 服务大类及其下的小类
 */
public class ServeTypeDetail {

    private String typeName;//大类名称
    private List<ServeTypeInfo> childL;//小类

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<ServeTypeInfo> getChildL() {
        return childL;
    }

    public void setChildL(List<ServeTypeInfo> childL) {
        this.childL = childL;
    }
}
