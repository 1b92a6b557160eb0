/*
 * A merchant's service item: ID, name, description, picture file ID, price and category name, plus
 * a checked flag that tracks selection in a list. It implements Serializable, so every field, the
 * checked flag included, goes through Java serialization with the object.
 */
package com.altania.entity;

import java.io.Serializable;

/**
 * 商户的一个服务项目
 */
public class ServiceInfo implements Serializable {

    private String serviceId;//服务ID
    private String serviceName;//服务名称
    private String serviceDetail;//服务描述
    private String servicePicture;//服务图片文件ID
    /**
     * Price stays a string, kept exactly as set.
     */
    private String price;//价格
    private String typeML;//服务分类名称
    /**
     * Defaults to false and changes only through setChecked; it is view state, so two copies of
     * one service can differ in it.
     */
    private boolean checked;//列表中是否勾选

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceDetail() {
        return serviceDetail;
    }

    public void setServiceDetail(String serviceDetail) {
        this.serviceDetail = serviceDetail;
    }

    public String getServicePicture() {
        return servicePicture;
    }

    public void setServicePicture(String servicePicture) {
        this.servicePicture = servicePicture;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTypeML() {
        return typeML;
    }

    public void setTypeML(String typeML) {
        this.typeML = typeML;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
