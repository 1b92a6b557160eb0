/*
 * Describes one service line in an order: ids for the order, the service and the member, three
 * levels of category id each with its own name, a description, a picture and two prices. All
 * thirteen fields are Strings with plain accessors, so nothing checks them and each is null until
 * set.
 */
package com.altania.entity;

public class PurchaseServiceInfo {
    private String orderId;//:订单ID,
    private String serviceId;//:服务ID,
    private String userId;//:会员ID,
    /**
     * firTypeId, twiTypeId and thiTypeId pair with firTypeIdName, twiTypeIdName and thiTypeIdName
     * by prefix. Nothing links an id to its name: the two are set separately, and changing an id
     * leaves its name as it was.
     */
    private String firTypeId;
    private String twiTypeId;
    private String thiTypeId;
    private String firTypeIdName;// 服务分类名称
    private String twiTypeIdName;// 服务分类名称
    private String thiTypeIdName;// 服务分类名称
    private String serviceDetail;//:服务描述,
    /**
     * Both prices are text. A caller working out a saving parses both, so yprice "120.00" and
     * servicePrice "99.00" give 21.00. Parsing null or non-numeric text throws.
     */
    private String servicePrice;//:服务价格,
    private String servicePicture;//:图片,
    private String yprice;//:原价

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirTypeId() {
        return firTypeId;
    }

    public void setFirTypeId(String firTypeId) {
        this.firTypeId = firTypeId;
    }

    public String getTwiTypeId() {
        return twiTypeId;
    }

    public void setTwiTypeId(String twiTypeId) {
        this.twiTypeId = twiTypeId;
    }

    public String getThiTypeId() {
        return thiTypeId;
    }

    public void setThiTypeId(String thiTypeId) {
        this.thiTypeId = thiTypeId;
    }

    public String getFirTypeIdName() {
        return firTypeIdName;
    }

    public void setFirTypeIdName(String firTypeIdName) {
        this.firTypeIdName = firTypeIdName;
    }

    public String getTwiTypeIdName() {
        return twiTypeIdName;
    }

    public void setTwiTypeIdName(String twiTypeIdName) {
        this.twiTypeIdName = twiTypeIdName;
    }

    public String getThiTypeIdName() {
        return thiTypeIdName;
    }

    public void setThiTypeIdName(String thiTypeIdName) {
        this.thiTypeIdName = thiTypeIdName;
    }

    public String getServiceDetail() {
        return serviceDetail;
    }

    public void setServiceDetail(String serviceDetail) {
        this.serviceDetail = serviceDetail;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public String getServicePicture() {
        return servicePicture;
    }

    public void setServicePicture(String servicePicture) {
        this.servicePicture = servicePicture;
    }

    public String getYprice() {
        return yprice;
    }

    public void setYprice(String yprice) {
        this.yprice = yprice;
    }
}
