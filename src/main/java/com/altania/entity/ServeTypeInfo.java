/*
 * A single service subcategory with its ID, name and picture path, all strings behind plain
 * accessors.
 */
package com.altania.entity;

/**
 * 一个服务小类
 */
public class ServeTypeInfo {

    private String typeId;//分类ID
    private String typeName;//分类名称
    /**
     * The picture is stored as the path string given; no base address is joined to it here.
     */
    private String typePicture;//分类图片路径

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypePicture() {
        return typePicture;
    }

    public void setTypePicture(String typePicture) {
        this.typePicture = typePicture;
    }
}
